/*
 * Builds the Java source of one test class in a StringBuilder from the class definition that
 * facets share through the container, then writes it under outputDir in folders that follow the
 * package. generateTest acts only on documents with a contracts list. Swagger2TestGenerator calls
 * write directly with contracts it builds itself. The LOGGING attribute, set by LoggingFacet, adds
 * a log-on-failure call to both the request chain and the response chain.
 */
package com.sylatix.promise.restassured

import com.sylatix.promise.ClassDefinition
import com.sylatix.promise.ContractContainer
import com.sylatix.promise.ContractContainerUtil
import com.sylatix.promise.TestGenerator

/**
 * Writes a JUnit 4 REST Assured test class with one test method per contract of the document.
 */
class RestAssuredTestGenerator implements TestGenerator {
    static final String LOGGING = 'restassured.logging'

    @Override
    void generateTest(ContractContainer container, String outputDir) {
        def contracts = container.document?.contracts
        if (contracts instanceof List) {
            write(container, outputDir, contracts)
        }
    }

    /**
     * Each contract is a map of name, request (method, path, headers, body) and response
     * (status, validations of path and value).
     */
    static File write(ContractContainer container, String outputDir, List<Map> contracts) {
        ClassDefinition cls = ContractContainerUtil.prepareRestAssuredClassDefinition(container)
        String log = container.attributes[LOGGING] ? '.log().ifValidationFails()' : ''
        StringBuilder out = new StringBuilder()
        if (cls.packageName) {
            out << "package ${cls.packageName};\n\n"
        }
        (['org.junit.Test'] + cls.imports).unique().each { out << "import ${it};\n" }
        out << 'import static io.restassured.RestAssured.given;\nimport static org.hamcrest.Matchers.equalTo;\n\n'
        cls.annotations.each { out << it << '\n' }
        out << "public class ${cls.className}${cls.extends ? ' extends ' + cls.extends : ''} {\n"
        contracts.each { Map contract ->
            Map request = contract.request ?: [:]
            Map response = contract.response ?: [:]
            // Non-word characters in the name become underscores, so get-pet gives a method named
            // get_pet.
            out << "\n    @Test\n    public void ${contract.name.toString().replaceAll(/\W/, '_')}() {\n        given()${log}"
            request.headers?.each { name, value -> out << ".header(${literal(name)}, ${literal(value)})" }
            if (request.body != null) {
                out << ".body(${literal(request.body.toString())})"
            }
            // A missing method defaults to get and a missing path to /.
            out << "\n            .when().${(request.method ?: 'GET').toString().toLowerCase()}(${literal(request.path ?: '/')})"
            // A missing status defaults to 200.
            out << "\n            .then()${log}.statusCode(${response.status ?: 200})"
            response.validations?.each { Map v -> out << "\n            .body(${literal(v.path)}, equalTo(${literal(v.value)}))" }
            out << ";\n    }\n"
        }
        out << '}\n'
        // Package com.example.pets and class PetContractTest give
        // com/example/pets/PetContractTest.java under outputDir.
        File file = new File(outputDir, "${cls.packageName ? cls.packageName.replace('.', '/') + '/' : ''}${cls.className}.java")
        // The package folders may not exist yet, so they are created before the write.
        file.parentFile.mkdirs()
        file.text = out.toString()
        return file
    }

    /**
     * Renders a value as a Java literal: null, Boolean and Integer as they are, Long and
     * BigInteger with an L suffix, other numbers with an f suffix (4.5 becomes 4.5f), and anything
     * else as an escaped double-quoted string.
     */
    private static String literal(value) {
        if (value == null || value instanceof Boolean || value instanceof Integer) {
            return String.valueOf(value)
        }
        if (value instanceof Long || value instanceof BigInteger) {
            return value + 'L'
        }
        if (value instanceof Number) {
            return value + 'f'
        }
        // Backslashes are escaped first, so the backslashes added for quotes and newlines are not
        // doubled.
        return '"' + value.toString().replace('\\', '\\\\').replace('"', '\\"').replace('\n', '\\n') + '"'
    }
}
