/*
 * Defines how a generator writes tests for one container into an output directory.
 */
package com.sylatix.promise

interface TestGenerator {
    void generateTest(ContractContainer container, String outputDir) throws PromiseException
}
