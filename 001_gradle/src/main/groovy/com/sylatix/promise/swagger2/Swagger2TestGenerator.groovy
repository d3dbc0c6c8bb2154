/*
 * Turns a Swagger 2.0 document into contract maps and hands them to
 * RestAssuredTestGenerator.write; any other document is skipped. Each operation whose key is a
 * listed HTTP method gets one test that requests basePath plus the path and expects the first
 * response key of the form 2xx.
 */
package com.sylatix.promise.swagger2

import com.sylatix.promise.ContractContainer
import com.sylatix.promise.TestGenerator
import com.sylatix.promise.restassured.RestAssuredTestGenerator

/**
 * Writes a REST Assured test with one method per path and operation of a Swagger 2.0 document,
 * checking the first 2xx status that the operation lists.
 */
class Swagger2TestGenerator implements TestGenerator {
    static final List<String> METHODS = ['get', 'put', 'post', 'delete', 'options', 'head', 'patch']

    @Override
    void generateTest(ContractContainer container, String outputDir) {
        Map document = container.document
        if (document?.swagger?.toString() != '2.0') {
            return
        }
        // A trailing slash is removed, so /v1/ plus /pets gives /v1/pets.
        String basePath = (document.basePath ?: '').toString().replaceAll(/\/$/, '')
        List<Map> contracts = []
        (document.paths ?: [:]).each { path, Map operations ->
            operations.each { method, operation ->
                def status = METHODS.contains(method) && operation instanceof Map ?
                        operation.responses?.keySet()?.find { it.toString() ==~ /2\d\d/ } : null
                // Keys such as parameters, and operations with no 2xx response, give no test.
                if (status != null) {
                    // Without an operationId the name is the method plus the path with each
                    // non-word run turned into _, so post and /pets give post_pets.
                    contracts << [name    : operation.operationId ?: "${method}${path}".replaceAll(/\W+/, '_'),
                                  request : [method: method, path: basePath + path],
                                  response: [status: status.toString() as int]]
                }
            }
        }
        RestAssuredTestGenerator.write(container, outputDir, contracts)
    }
}
