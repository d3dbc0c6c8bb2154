/*
 * Checks the Spring Boot facet against a contract container read from a small inline YAML
 * document. One test applies a facet with one configuration class and one profile. It then checks
 * the imports, annotations and superclass on the RestAssured class definition, writes the test
 * source and compiles it with the system Java compiler. Other tests check that an existing runner
 * annotation and superclass survive the facet, that the builder drops repeats in first-seen order,
 * and that the constructor rejects null lists.
 */
package com.sylatix.promise.springboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sylatix.promise.ClassDefinition;
import com.sylatix.promise.ContractContainer;
import com.sylatix.promise.ContractContainerUtil;
import com.sylatix.promise.YamlContractContainerReader;
import com.sylatix.promise.restassured.RestAssuredTestGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalSpringBootTestFacetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a fresh container on each call from one contract with request path /ping, so no test
     * sees another's changes.
     */
    private static ContractContainer read() throws Exception {
        String yaml = "package: com.example\nclassName: PingTest\ncontracts: [{name: ping, request: {path: /ping}}]\n";
        return new YamlContractContainerReader().readContractContainer(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void facetMakesTheGeneratedTestACompilingSpringBootTest() throws Exception {
        ContractContainer container = read();
        // The expected lists below carry both given values: the class as
        // classes={java.lang.Object.class} and the profile inside @ActiveProfiles.
        LocalSpringBootTestFacet.builder().addConfiguration("java.lang.Object").addProfile("test").build().apply(container);
        ClassDefinition def = ContractContainerUtil.prepareRestAssuredClassDefinition(container);
        assertEquals(Arrays.asList("org.junit.runner.RunWith", "org.springframework.test.context.junit4.SpringRunner",
                "org.springframework.boot.test.context.SpringBootTest", "org.springframework.test.context.ActiveProfiles",
                LocalSpringBootTestSupport.class.getName()), def.getImports());
        assertEquals(Arrays.asList("@RunWith(SpringRunner.class)",
                "@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, classes={java.lang.Object.class})",
                "@ActiveProfiles({\"test\"})"), def.getAnnotations());
        assertEquals("LocalSpringBootTestSupport", def.getExtends());
        File source = RestAssuredTestGenerator.write(container, folder.getRoot().getPath(), Collections.emptyList());
        // A result of 0 means javac compiled the generated source against this JVM's classpath;
        // class files go to a new folder apart from the written source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.newFolder().getPath(),
                "-cp", System.getProperty("java.class.path"), source.getPath()));
    }

    @Test
    public void existingRunWithAndSuperclassAreKept() throws Exception {
        ContractContainer container = read();
        ClassDefinition def = ContractContainerUtil.prepareRestAssuredClassDefinition(container);
        // The definition is changed before the facet runs, and the assertions read the same object
        // afterwards, so they expect the facet to edit the container's definition in place.
        def.getAnnotations().add("@RunWith(Other.class)");
        def.setExtends("Base");
        // With no configurations or profiles, the expected @SpringBootTest has no classes part and
        // no @ActiveProfiles follows.
        new LocalSpringBootTestFacet().apply(container);
        assertEquals(Arrays.asList("@RunWith(Other.class)",
                "@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)"), def.getAnnotations());
        assertEquals(3, def.getImports().size());
        assertEquals("Base", def.getExtends());
    }

    @Test
    public void builderKeepsFirstSeenOrderWithoutRepeats() {
        // B and y are each added twice; the second additions must be dropped without moving them
        // behind A and x.
        LocalSpringBootTestFacet facet = LocalSpringBootTestFacet.builder().addConfiguration("B").addConfiguration("A")
                .addConfiguration("B").addProfile("y").addProfile("x").addProfile("y").build();
        assertEquals(Arrays.asList("B", "A"), facet.getConfigurations());
        assertEquals(Arrays.asList("y", "x"), facet.getProfiles());
    }

    @Test
    public void nullListsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new LocalSpringBootTestFacet(null, Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> new LocalSpringBootTestFacet(Collections.emptyList(), null));
    }
}
