/*
 * Adds a JUnit @Category annotation and its import to the shared REST Assured class definition,
 * but only when the document has a non-empty categories list.
 */
package com.sylatix.promise.junit

import com.sylatix.promise.AbstractFacet
import com.sylatix.promise.ClassDefinition
import com.sylatix.promise.ContractContainer
import com.sylatix.promise.ContractContainerUtil
import org.junit.experimental.categories.Category

/**
 * Marks the generated test class with the JUnit categories that the document lists.
 */
class CategoryFacet extends AbstractFacet {

    @Override
    void apply(ContractContainer container) {
        def categories = container.document?.categories
        if (categories instanceof List && categories) {
            ClassDefinition cls = ContractContainerUtil.prepareRestAssuredClassDefinition(container)
            addImport(cls, Category)
            // Each entry becomes a class literal, so [a.Smoke, b.Fast] gives
            // @Category({a.Smoke.class, b.Fast.class}).
            addAnnotation(cls, "@Category({${categories.collect { it + '.class' }.join(', ')}})")
        }
    }
}
