/*
 * A Gradle task that turns contract files into generated test sources. On each run, Gradle's
 * incremental inputs report which source files are out of date. Each one that is a regular file is
 * read into a contract container by the configured reader and stamped with the test set name. The
 * facet manager then modifies the container, and it is handed to every generator along with the
 * output directory path. Any failure in that chain surfaces as a GradleException that wraps the
 * cause.
 */
package com.sylatix.promise.gradle

import com.sylatix.promise.ContractContainer
import com.sylatix.promise.ContractContainerReader
import com.sylatix.promise.FacetManager
import com.sylatix.promise.PromiseException
import com.sylatix.promise.TestGenerator

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.incremental.IncrementalTaskInputs

class GenerateTestsTask  extends  DefaultTask {
    /**
     * The name of the testset
     */
    @Input
    String testSetName
    /**
     * The facet manager that is used to process the contracts
     */
    @Internal
    FacetManager facets
    /**
     * The directory where the tests will be placed
     */
    @OutputDirectory
    File outputDir
    /**
     * The source files used to generate tests
     */
    @InputFiles
    FileCollection sourceFiles
    /**
     * The contract reader to use
     */
    @Internal
    ContractContainerReader reader
    /**
     * The test generators
     */
    @Internal
    List<TestGenerator> generators

    ContractContainer readContractContainer(String contractPath) throws PromiseException {
        try {
            // The stream opened here is handed to the reader, and an IOException, such as a
            // missing file, becomes a PromiseException naming the path.
            return reader.readContractContainer(new FileInputStream(contractPath))
        } catch (IOException e) {
            throw new PromiseException("Unable to read the contract at '"+contractPath+"'", e)
        }
    }

    @TaskAction
    void generateTests(IncrementalTaskInputs inputs) {
        // Only files Gradle reports as out of date are visited, so unchanged contracts are not
        // regenerated, and the isFile check skips directory entries.
        inputs.outOfDate { change ->
            if (change.file.isFile()) {
                generateTestsForFile(change.file)
            }
        }
    }

    void generateTestsForFile(File source) {
        println "Generating Tests for " + source.getPath()
        try {
            ContractContainer container = readContractContainer(source.getPath())
            if (container == null) {
                throw new PromiseException("Unable to read the contract container from "+source.getPath())
            }
            // add in the test set name
            if (testSetName != null) {
                // This is set before the facets run, so both facets and generators can read
                // 'testset.name' from the container attributes.
                container.attributes.put('testset.name',testSetName)
            }
            // apply the facets for common modifications to the contract
            if (facets != null) {
                facets.apply(container)
            }
            // generate the tests
            for(TestGenerator generator : generators) {
                // Every generator receives the same container after the facets have changed it,
                // and writes into the one output directory.
                generator.generateTest(container,outputDir.getPath())
            }
        } catch (Exception e) {
            throw new GradleException("Unable to generate Promise Tests", e)
        }
    }
}
