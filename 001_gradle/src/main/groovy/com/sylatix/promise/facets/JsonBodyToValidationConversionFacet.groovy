/*
 * Flattens each contract's JSON response body string into path and value pairs under
 * response.validations, adding them after any validations already listed. A body counts as JSON
 * only if it starts with [ or { once trimmed; other bodies are left alone. addLeaves walks maps
 * and lists depth first, joining keys with dots and list positions as [i].
 */
package com.sylatix.promise.facets

import com.sylatix.promise.AbstractFacet
import com.sylatix.promise.ContractContainer
import groovy.json.JsonSlurper

/**
 * Turns each contract's JSON response body into one response validation per leaf value.
 */
class JsonBodyToValidationConversionFacet extends AbstractFacet {

    @Override
    void apply(ContractContainer container) {
        def contracts = container.document?.contracts
        if (contracts instanceof List) {
            contracts.each { Map contract ->
                def body = contract.response?.body
                // Only the first character is checked, so text that then fails to parse makes
                // JsonSlurper throw out of apply.
                if (body instanceof String && body.trim() ==~ /(?s)[\[{].*/) {
                    List validations = contract.response.validations ?: (contract.response.validations = [])
                    addLeaves(new JsonSlurper().parseText(body), '', validations)
                }
            }
        }
    }

    /**
     * For {"owner": {"name": "Bob"}, "tags": ["a"]} this adds owner.name=Bob and tags[0]=a; a
     * top-level list starts its paths at [0].
     */
    private static void addLeaves(value, String path, List validations) {
        if (value instanceof Map) {
            value.each { key, child -> addLeaves(child, path ? "${path}.${key}" : key.toString(), validations) }
        } else if (value instanceof List) {
            value.eachWithIndex { child, i -> addLeaves(child, "${path}[${i}]", validations) }
        } else {
            validations << [path: path, value: value]
        }
    }
}
