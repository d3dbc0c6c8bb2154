/*
 * Runs each generator on a YAML document, compiles whatever it writes with the system Java
 * compiler against the test classpath, and checks the generated source text. generate returns null
 * when nothing was written; the last test uses that to show each generator skips the other
 * generator's document shape.
 */
package com.sylatix.promise

import com.sylatix.promise.restassured.RestAssuredTestGenerator
import com.sylatix.promise.swagger2.Swagger2TestGenerator
import groovy.io.FileType
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import javax.tools.ToolProvider

class GeneratorsTest {
    static final String CONTRACTS = '''
package: com.example.pets
className: PetContractTest
contracts:
  - name: addPet
    request: {method: POST, path: /pets, headers: {Content-Type: application/json}, body: '{"name": "Rex"}'}
    response: {status: 201, validations: [{path: name, value: Rex}, {path: weight, value: 4.5}, {path: id, value: 7}]}
'''
    /**
     * Covers the 2xx choice. listPets has 200 and 404, and post lists 404 before 201 with string
     * keys. parameters is not a method, and /health's delete has only 500, so it gives no test.
     */
    static final String SWAGGER = '''
swagger: '2.0'
package: com.example.pets
className: PetApiTest
basePath: /v1
paths:
  /pets:
    get: {operationId: listPets, responses: {200: {description: ok}, 404: {description: none}}}
    post: {responses: {'404': {description: none}, '201': {description: created}}}
    parameters: []
  /health:
    delete: {responses: {500: {description: broken}}}
'''

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    /**
     * Only the first file found is returned; each case here writes a single file.
     */
    private String generate(TestGenerator generator, String yaml) {
        def container = new YamlContractContainerReader().readContractContainer(new ByteArrayInputStream(yaml.bytes))
        generator.generateTest(container, folder.root.path)
        List<File> files = []
        folder.root.eachFileRecurse(FileType.FILES) { files << it }
        if (!files) {
            return null
        }
        // systemJavaCompiler is null without a JDK, so these tests need one.
        def javac = ToolProvider.systemJavaCompiler
        // A non-zero exit means the generated source did not compile, which fails the test.
        assert javac.run(null, null, null, (['-d', folder.newFolder().path, '-cp', System.getProperty('java.class.path')] + files*.path) as String[]) == 0
        return files[0].text
    }

    @Test
    void restAssuredGeneratorWritesOneCompilingTestPerContract() {
        String source = generate(new RestAssuredTestGenerator(), CONTRACTS)
        assert source.startsWith('package com.example.pets;')
        assert source.contains('public class PetContractTest {')
        // The JSON request body appears with its quotes escaped by literal.
        assert source.contains('public void addPet() {\n        given().header("Content-Type", "application/json").body("{\\"name\\": \\"Rex\\"}")')
        assert source.contains('.when().post("/pets")\n            .then().statusCode(201)')
        // literal renders 4.5 as 4.5f and 7 as a plain int.
        assert source.contains('.body("name", equalTo("Rex"))\n            .body("weight", equalTo(4.5f))\n            .body("id", equalTo(7));')
    }

    @Test
    void swagger2GeneratorWritesOneCompilingTestPerOperationWithItsFirst2xxStatus() {
        String source = generate(new Swagger2TestGenerator(), SWAGGER)
        assert source.contains('public class PetApiTest {')
        // With no headers or body, given() is followed directly by the when() line.
        assert source.contains('public void listPets() {\n        given()\n            .when().get("/v1/pets")\n            .then().statusCode(200);')
        assert source.contains('public void post_pets() {\n        given()\n            .when().post("/v1/pets")\n            .then().statusCode(201);')
        // Only the get and post operations produce tests.
        assert source.count('@Test') == 2
    }

    @Test
    void eachGeneratorIgnoresTheOthersDocuments() {
        // CONTRACTS has no swagger: '2.0' key and SWAGGER has no contracts list, so neither
        // generator writes a file.
        assert generate(new Swagger2TestGenerator(), CONTRACTS) == null
        assert generate(new RestAssuredTestGenerator(), SWAGGER) == null
    }
}
