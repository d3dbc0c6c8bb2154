/*
 * Applies the promise and multiPromise plugins to ProjectBuilder projects named pets and checks
 * the tasks, source sets, clean behaviour and publications they set up. Each extension is
 * configured before project.evaluate() and everything is asserted after it.
 */
package com.sylatix.promise.gradle

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PluginsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private Project project(List<String> plugins) {
        Project project = ProjectBuilder.builder().withProjectDir(folder.root).withName('pets').build()
        plugins.each { project.apply plugin: it }
        return project
    }

    @Test
    void promisePluginChainsTasksIntoTestAndCleansOutputDir() {
        Project project = project(['java', 'promise'])
        project.promise {
            name 'smoke'
            contractsDir 'contracts'
            outputDir 'gen'
        }
        // The assertions below are made only after the configured extension has been evaluated.
        project.evaluate()
        def generate = project.tasks.generatePromiseTests
        def compile = project.tasks.compilePromiseTests
        assert generate.testSetName == 'smoke' && generate.outputDir == project.file('gen')
        assert generate.sourceFiles.dir == project.file('contracts')
        // The expected chain is generatePromiseTests, then compilePromiseTests, then test.
        assert compile.dependsOn.contains(generate) && project.tasks.test.dependsOn.contains(compile)
        // The output directory is expected in both the promise and test source sets.
        assert project.sourceSets.promise.java.srcDirs.contains(project.file('gen'))
        assert project.sourceSets.test.java.srcDirs.contains(project.file('gen'))
        assert compile.classpath.files.contains(project.sourceSets.test.java.outputDir)
        project.file('gen/com').mkdirs()
        project.file('gen/T.java').text = 'class T {}'
        // Runs clean's actions directly. The gen folder itself must remain, with both the file and
        // the subfolder removed.
        project.tasks.clean.actions*.execute(project.tasks.clean)
        assert project.file('gen').list() == [] as String[]
    }

    @Test
    void multiPromisePluginBuildsAndPublishesEachTestSet() {
        // maven-publish is applied so that each test set gets a publication and a POM task.
        Project project = project(['java', 'maven-publish', 'multiPromise'])
        project.multiPromise {
            testSet { name 'a' }
            testSet { name 'b' }
        }
        project.dependencies {
            // The exclusion is expected to be carried into each test set's POM.
            testRuntime('org.example:lib:2.0') { exclude group: 'org.bad', module: 'bad' }
        }
        project.evaluate()
        ['a', 'b'].each { name ->
            def jar = project.tasks["build${name}PromiseTests"]
            def compile = project.tasks["compile${name}PromiseTests"]
            // The jar's base name is the project name, a dash and the test-set name.
            assert jar.baseName == "pets-${name}"
            assert jar.dependsOn.contains(compile) && compile.dependsOn.contains(project.tasks["generate${name}PromiseTests"])
            assert project.tasks.build.dependsOn.contains(jar)
        }
        // This is the POM task for test set b's publication, mavenbPromise.
        def pomTask = project.tasks.generatePomFileForMavenbPromisePublication
        pomTask.actions*.execute(pomTask)
        // Whitespace is stripped so the checks ignore the POM's formatting.
        String pom = pomTask.destination.text.replaceAll(/\s/, '')
        assert pom.contains('<artifactId>pets-b</artifactId>')
        assert pom.contains('<dependency><groupId>org.example</groupId><artifactId>lib</artifactId><version>2.0</version>' +
                '<exclusions><exclusion><groupId>org.bad</groupId><artifactId>bad</artifactId></exclusion></exclusions></dependency>')
    }
}
