/*
 * Registers a "multiPromise" extension and, after the build script is evaluated, creates three
 * tasks for every configured test set. The first reads contract files with a YAML reader and
 * writes Java test sources through two test generators. The second compiles those sources against
 * the test runtime classpath, and the third jars the compiled classes. The tasks run generate,
 * then compile, then jar, and the project's build task depends on each jar task. When
 * maven-publish is applied, each jar is also published as its own Maven artifact whose pom lists
 * the testRuntime dependencies.
 */
package com.sylatix.promise.gradle

import com.sylatix.promise.YamlContractContainerReader
import com.sylatix.promise.restassured.RestAssuredTestGenerator
import com.sylatix.promise.swagger2.Swagger2TestGenerator

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.api.tasks.bundling.Jar
import org.gradle.api.tasks.compile.JavaCompile

class PromiseMultiGradlePlugin implements Plugin<Project> {

    void apply(Project project) {
        // Configuring the project with itself delegates the closures to it, so bare names below
        // such as publishing, build, configurations, file and fileTree resolve against the
        // project.
        project.configure(project) {
            project.extensions.create("multiPromise", PromiseMultiExtension)
            // This is deferred until after evaluation because the build script fills in the test
            // sets, and the script runs after apply.
            project.afterEvaluate {

                // The list is built once, and the same generator instances are handed to every
                // test set's generate task.
                List testGenerators = []
                testGenerators.add(new Swagger2TestGenerator())
                testGenerators.add(new RestAssuredTestGenerator())

                project.multiPromise.testSets.each { t ->
                    project.task("build${t.name}PromiseTests", type: Jar) {
                        baseName = "${project.name}-${t.name}"
                        // The closure delays resolving the path until the jar task reads its
                        // inputs; the path matches the compile task's destination below.
                        from({"build/classes/${t.name}"})
                    }
                    configure(project.tasks.findByName("build${t.name}PromiseTests")) {
                        group = "build"
                        description = "Build the promise tests for ${t.name}"
                    }

                    project.task("compile${t.name}PromiseTests", type: JavaCompile) {
                        source = fileTree(dir: t.outputDir, include: '**/*.java')
                        destinationDir = file("build/classes/${t.name}")
                        sourceCompatibility = '1.8'
                        targetCompatibility = '1.8'
                        classpath = files(sourceSets.test.java.outputDir)
                        classpath += project.sourceSets.test.runtimeClasspath
                    }

                    project.task("generate${t.name}PromiseTests", type: GenerateTestsTask) {
                        generators = testGenerators
                        testSetName = t.name
                        facets = t.facets
                        outputDir = file(t.outputDir)
                        sourceFiles = fileTree(t.contractsDir).include(t.includeList)
                        reader = new YamlContractContainerReader()
                    }

                    // Publications are only added when maven-publish has already been applied by
                    // the time the project has been evaluated.
                    if (project.plugins.hasPlugin('maven-publish')) {
                        publishing {
                            publications {
                                "maven${t.name}Promise"(MavenPublication) {
                                    groupId "${project.group}"
                                    artifactId "${project.name}-${t.name}"
                                    version "${project.version}"
                                    artifact project.tasks.findByName("build${t.name}PromiseTests")
                                    // write the testRuntime dependencies and their exclusions into the published pom
                                    pom.withXml {
                                        def dependenciesNode = asNode().appendNode('dependencies')
                                        configurations.testRuntime.allDependencies.each {
                                            // Dependencies lacking a group or name are left out of
                                            // the pom, while a missing version just omits that
                                            // element.
                                            if (it.group != null && it.name != null) {
                                                def dependencyNode = dependenciesNode.appendNode('dependency')
                                                dependencyNode.appendNode('groupId', it.group)
                                                dependencyNode.appendNode('artifactId', it.name)
                                                if (it.version != null) {
                                                    dependencyNode.appendNode('version', it.version)
                                                }
                                                if (it.excludeRules.size() > 0) {
                                                    def exclusionsNode = dependencyNode.appendNode('exclusions')
                                                    it.excludeRules.each { rule ->
                                                        def exclusionNode = exclusionsNode.appendNode('exclusion')
                                                        exclusionNode.appendNode('groupId', rule.group)
                                                        exclusionNode.appendNode('artifactId', rule.module)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Tasks are looked up by the same interpolated names used when they were
                    // created, so changing one name pattern means changing every lookup.
                    project.tasks.findByName("compile${t.name}PromiseTests").dependsOn project.tasks.findByName("generate${t.name}PromiseTests")
                    project.tasks.findByName("build${t.name}PromiseTests").dependsOn project.tasks.findByName("compile${t.name}PromiseTests")
                    build.dependsOn project.tasks.findByName("build${t.name}PromiseTests")
                }
            }
        }
    }
}
