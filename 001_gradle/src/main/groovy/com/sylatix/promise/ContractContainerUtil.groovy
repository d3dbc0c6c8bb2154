package com.sylatix.promise

class ContractContainerUtil {
    static final String REST_ASSURED_CLASS_DEFINITION = 'restassured.classDefinition'

    /**
     * Creates the REST Assured test class definition on first use and keeps it in the container,
     * so every facet and generator works on the same one.
     */
    static ClassDefinition prepareRestAssuredClassDefinition(ContractContainer container) {
        def document = container.document ?: [:]
        container.attributes.computeIfAbsent(REST_ASSURED_CLASS_DEFINITION) {
            new ClassDefinition(packageName: document.package, className: document.className)
        }
    }
}
