package com.sylatix.promise.restassured

import com.sylatix.promise.AbstractFacet
import com.sylatix.promise.ContractContainer

/**
 * Asks the REST Assured generator to log request and response when validation fails.
 */
class LoggingFacet extends AbstractFacet {

    @Override
    void apply(ContractContainer container) {
        container.attributes.put(RestAssuredTestGenerator.LOGGING, true)
    }
}
