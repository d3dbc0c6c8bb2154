package com.sylatix.promise

/**
 * A common modification of a contract container, applied before the generators run.
 */
abstract class AbstractFacet {

    abstract void apply(ContractContainer container)

    protected void addImport(ClassDefinition cls, Class type) {
        if (!cls.imports.contains(type.name)) {
            cls.imports.add(type.name)
        }
    }

    protected void addAnnotation(ClassDefinition cls, String annotation) {
        if (!cls.annotations.contains(annotation)) {
            cls.annotations.add(annotation)
        }
    }
}
