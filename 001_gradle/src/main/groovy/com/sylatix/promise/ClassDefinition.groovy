package com.sylatix.promise

/**
 * The shape of a generated test class; facets fill it in and a generator writes it out.
 */
class ClassDefinition {
    String packageName
    String className
    List<String> imports = []
    List<String> annotations = []
    private String superClass

    String getExtends() {
        superClass
    }

    void setExtends(String superClass) {
        this.superClass = superClass
    }
}
