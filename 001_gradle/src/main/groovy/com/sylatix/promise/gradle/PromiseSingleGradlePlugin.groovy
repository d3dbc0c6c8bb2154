/*
 * Wires contract-driven test generation into a Gradle build. Applying it registers a "promise"
 * extension and adds its output directory as a Java source root of both a new promise source set
 * and the test source set. It then creates two tasks. generatePromiseTests reads contract files
 * with a YAML reader and writes Java test sources, and compilePromiseTests compiles them into the
 * test classes directory. The test task depends on that chain, and clean also empties the output
 * directory.
 */
package com.sylatix.promise.gradle

import com.sylatix.promise.YamlContractContainerReader
import com.sylatix.promise.restassured.RestAssuredTestGenerator
import com.sylatix.promise.swagger2.Swagger2TestGenerator
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.compile.JavaCompile

class PromiseSingleGradlePlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.configure(project) {
            project.extensions.create("promise", PromiseSingleExtension)
            sourceSets {
                promise {
                    java {
                        // The closure is resolved lazily by Gradle, so outputDir is read when the
                        // source directories are needed rather than at this point.
                        srcDir { project.promise.outputDir }
                    }
                    // Lets generated code compile against everything the ordinary tests can use at
                    // runtime.
                    compileClasspath += project.sourceSets.test.runtimeClasspath
                }
            }
            sourceSets {
                test {
                    java {
                        srcDir { project.promise.outputDir }
                    }
                }
            }
            //
            // 'promise' plugin tasks
            //
            //
            // 1st take the config values from the 'promise' extension definition, and generate the tests from the contracts
            // :GenerateTestsTask
            //
            // The tasks read the 'promise' extension, which the build script fills in after apply.
            project.afterEvaluate {
            project.task('generatePromiseTests', type: GenerateTestsTask) {
                // Both generators are handed to the task in this order, and GenerateTestsTask
                // decides what each one produces.
                List testGenerators = []
                testGenerators.add(new Swagger2TestGenerator())
                testGenerators.add(new RestAssuredTestGenerator())
                generators = testGenerators
                testSetName = project.promise.name
                facets = project.promise.facets
                outputDir = file(project.promise.outputDir)
                // Only files under contractsDir that match includeList become inputs.
                sourceFiles = fileTree(project.promise.contractsDir).include(project.promise.includeList)
                reader = new YamlContractContainerReader()
            }
            //
            // 2nd take the generated source and compile it to the test source set using the :compilePromiseTests task
            //
            project.task('compilePromiseTests', type: JavaCompile) {
                source = fileTree(dir: project.promise.outputDir, include: '**/*.java')
                // Compiling into the test output directory puts the contract tests where the test
                // task already looks for classes.
                destinationDir = file(sourceSets.test.java.outputDir)
                sourceCompatibility = '1.8'
                targetCompatibility = '1.8'
                classpath = files(sourceSets.test.java.outputDir)
                classpath += project.sourceSets.test.runtimeClasspath
            }
            // With this chain, running test first regenerates and then recompiles the contract
            // tests.
            compilePromiseTests.dependsOn(generatePromiseTests)
            test.dependsOn(compilePromiseTests)
            }
            project.tasks.findByName('clean').doLast {
                // Deletes each entry inside outputDir but keeps the directory itself.
                file(project.promise.outputDir).list().each { f ->
                    delete "${project.promise.outputDir}/${f}"
                }
                logger.info("Cleaning ${project.promise.outputDir}")
            }
        }
    }

}
