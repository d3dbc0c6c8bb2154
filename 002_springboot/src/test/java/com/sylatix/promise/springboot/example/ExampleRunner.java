/*
 * For each sample directory under the path given as the first argument, evaluates its build and
 * prints the Promise-related tasks, the build and test tasks with their dependencies, and the
 * promise and test source sets. It then runs each test-generation task on the sample's contracts,
 * prints and compiles the generated sources, runs the Maven POM tasks and prints their files.
 * Last, it runs clean and reports whether each generation output directory is left. Tasks are
 * driven by calling their actions or methods directly, so their dependencies are not executed.
 * Generated files found on disk are gathered into one list that feeds both the printout and javac.
 */
package com.sylatix.promise.springboot.example;

import com.sylatix.promise.gradle.GenerateTestsTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.publish.maven.tasks.GenerateMavenPom;
import org.gradle.api.tasks.SourceSetContainer;
import org.gradle.api.tasks.incremental.IncrementalTaskInputs;
import org.gradle.api.tasks.incremental.InputFileDetails;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Starts the example. Gradle itself is not run: its ProjectBuilder stands in as the host that
 * evaluates each sample's build.gradle, and the tasks' own actions are run in-process.
 */
public class ExampleRunner {

    public static void main(String[] args) throws Exception {
        // args[0] must name an existing directory, since listFiles would otherwise return null;
        // sorting runs samples in name order, as listFiles gives no fixed order.
        File[] samples = new File(args[0]).getCanonicalFile().listFiles(File::isDirectory);
        Arrays.sort(samples);
        for (File sample : samples) {
            run(sample);
        }
        System.exit(0); // Gradle's services keep threads alive
    }

    private static void run(File dir) throws Exception {
        Project project = ProjectBuilder.builder().withProjectDir(dir).withName(dir.getName()).build();
        ((ProjectInternal) project).evaluate();
        System.out.println("== project " + project.getName());
        for (Task task : project.getTasks()) {
            // matches needs the whole name, so only tasks named exactly build or test pass this
            // part, while contains accepts Promise anywhere in the name.
            if (task.getName().contains("Promise") || task.getName().matches("build|test")) {
                System.out.println("task " + task.getName() + " dependsOn " + task.getDependsOn().stream()
                        .map(o -> o instanceof Task ? ((Task) o).getName() : o.toString()).collect(Collectors.toList()));
            }
        }
        project.getExtensions().getByType(SourceSetContainer.class).matching(s -> s.getName().matches("promise|test"))
                .forEach(s -> System.out.println("sourceSet " + s.getName() + " srcDirs " + s.getJava().getSrcDirs()));
        List<String> generated = new ArrayList<>();
        for (GenerateTestsTask task : project.getTasks().withType(GenerateTestsTask.class)) {
            // generateTests is called directly, with inputs that mark every source file as newly
            // added.
            task.generateTests(outOfDate(task.getSourceFiles().getFiles()));
            Files.walk(task.getOutputDir().toPath()).filter(Files::isRegularFile).forEach(p -> generated.add(p.toString()));
        }
        for (String file : generated) {
            System.out.println("-- " + file + "\n" + new String(Files.readAllBytes(new File(file).toPath())));
        }
        // Options are inserted at index 0 so they come before the file names; classes land in a
        // new temporary directory, not beside the sources.
        generated.addAll(0, Arrays.asList("-d", Files.createTempDirectory("promise").toString(), "-cp", System.getProperty("java.class.path")));
        System.out.println("javac of the generated tests: " + (ToolProvider.getSystemJavaCompiler().run(null, null, null,
                generated.toArray(new String[0])) == 0 ? "compiled" : "FAILED"));
        for (GenerateMavenPom task : project.getTasks().withType(GenerateMavenPom.class)) {
            execute(task);
            System.out.println("-- " + task.getName() + "\n" + new String(Files.readAllBytes(task.getDestination().toPath())));
        }
        // Runs after generation and POM output so the check below shows whether clean deleted the
        // generated directories.
        execute(project.getTasks().getByName("clean"));
        for (GenerateTestsTask task : project.getTasks().withType(GenerateTestsTask.class)) {
            File out = task.getOutputDir();
            System.out.println("after clean " + out + ": " + (out.exists() ? Arrays.toString(out.list()) : "removed"));
        }
    }

    /**
     * Runs only the task's own actions, in order; its dependencies and up-to-date checks are
     * skipped.
     */
    private static void execute(Task task) {
        for (Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
    }

    /**
     * Incremental inputs, as Gradle would give them on a first run: every contract is out of date.
     */
    private static IncrementalTaskInputs outOfDate(Iterable<File> contracts) {
        return new IncrementalTaskInputs() {
            // Not incremental, so the task treats this as a full run over every contract.
            public boolean isIncremental() {
                return false;
            }

            public void outOfDate(Action<? super InputFileDetails> action) {
                for (File contract : contracts) {
                    action.execute(new InputFileDetails() {
                        public boolean isAdded() {
                            return true;
                        }

                        public boolean isModified() {
                            return false;
                        }

                        public boolean isRemoved() {
                            return false;
                        }

                        public File getFile() {
                            return contract;
                        }
                    });
                }
            }

            // A first run has no removed inputs, so this never calls the action.
            public void removed(Action<? super InputFileDetails> action) {
            }
        };
    }
}
