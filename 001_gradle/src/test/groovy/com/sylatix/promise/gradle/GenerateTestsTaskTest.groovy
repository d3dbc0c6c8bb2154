/*
 * Exercises GenerateTestsTask in a ProjectBuilder project. task() configures it with the YAML
 * reader, a facet manager holding only LoggingFacet, an out directory and the given generators.
 * The first test fakes incremental inputs to check that an out-of-date contract is read, tagged
 * and passed on. The second checks that a missing or unreadable contract fails with a
 * GradleException wrapping a PromiseException that names the file.
 */
package com.sylatix.promise.gradle

import com.sylatix.promise.ContractContainerReader
import com.sylatix.promise.FacetManager
import com.sylatix.promise.PromiseException
import com.sylatix.promise.TestGenerator
import com.sylatix.promise.YamlContractContainerReader
import com.sylatix.promise.restassured.LoggingFacet
import com.sylatix.promise.restassured.RestAssuredTestGenerator
import org.gradle.api.GradleException
import org.gradle.api.tasks.incremental.IncrementalTaskInputs
import org.gradle.api.tasks.incremental.InputFileDetails
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.assertThrows

class GenerateTestsTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private GenerateTestsTask task(List<TestGenerator> testGenerators) {
        def project = ProjectBuilder.builder().withProjectDir(folder.root).build()
        project.task('generate', type: GenerateTestsTask) {
            testSetName = 'smoke'
            reader = new YamlContractContainerReader()
            facets = new FacetManager([new LoggingFacet()])
            outputDir = project.file('out')
            generators = testGenerators
        }
    }

    @Test
    void outOfDateContractReachesEveryGeneratorNamedAndFaceted() {
        File contract = folder.newFile('pets.yaml')
        contract.text = 'className: PetTest\ncontracts: []\n'
        List seen = []
        def generate = task([{ container, dir -> seen << [container, dir] } as TestGenerator])
        // The fake inputs report the project directory and the contract file, and the test expects
        // a single generator call, so the directory must not reach the generators.
        def inputs = [outOfDate: { action ->
            [folder.root, contract].each { file -> action.execute([getFile: { file }] as InputFileDetails) }
        }] as IncrementalTaskInputs
        generate.generateTests(inputs)
        assert seen.size() == 1
        def (container, dir) = seen[0]
        assert container.document.className == 'PetTest'
        // The task is expected to copy testSetName into the testset.name attribute.
        assert container.attributes['testset.name'] == 'smoke'
        // The logging flag shows that the facets ran before the generator was called.
        assert container.attributes[RestAssuredTestGenerator.LOGGING]
        // The generator receives the output directory as a path string.
        assert dir == generate.outputDir.path
    }

    @Test
    void unreadableContractsFailWithTheirPath() {
        def generate = task([])
        // missing.yaml is never created, so reading it fails.
        def missing = assertThrows(GradleException) { generate.generateTestsForFile(new File(folder.root, 'missing.yaml')) }
        assert missing.cause instanceof PromiseException && missing.cause.message.contains('missing.yaml')
        // A reader that returns null stands for a document that gives no container.
        generate.reader = { null } as ContractContainerReader
        def empty = assertThrows(GradleException) { generate.generateTestsForFile(folder.newFile('empty.yaml')) }
        assert empty.cause instanceof PromiseException && empty.cause.message.contains('empty.yaml')
    }
}
