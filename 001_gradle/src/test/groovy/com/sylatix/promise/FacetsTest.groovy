/*
 * Checks the default TestSet facets against one YAML document that has templates, a JSON body with
 * placeholders and categories. applyDefaultFacets reads the YAML and runs TestSet's facet manager
 * on it. The tests expect that manager to expand templates, convert JSON bodies, add categories
 * and turn on logging.
 */
package com.sylatix.promise

import com.sylatix.promise.gradle.TestSet
import com.sylatix.promise.restassured.RestAssuredTestGenerator
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FacetsTest {
    static final String PETS = '''
package: com.example.pets
className: PetContractTest
categories: [com.example.Smoke, com.example.Fast]
contracts:
  - name: getPet
    request: {method: GET, path: '/pets/${id}', headers: {Accept: application/json}}
    response: {status: 200, body: '{"id": ${id}, "owner": {"name": "${owner}"}, "tags": ["a"]}'}
    scenarios: [{id: 1, owner: Ann}, {id: 2, owner: Bob}]
  - name: listPets
    request: {path: /pets}
'''

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private static ContractContainer applyDefaultFacets(String yaml) {
        def container = new YamlContractContainerReader().readContractContainer(new ByteArrayInputStream(yaml.bytes))
        new TestSet().facets.apply(container)
        return container
    }

    @Test
    void templatesExpandInScenarioOrderWithValuesSubstituted() {
        // Expanded copies take the template's place in scenario order, ahead of listPets.
        def contracts = applyDefaultFacets(PETS).document.contracts
        assert contracts*.name == ['getPet_1', 'getPet_2', 'listPets']
        assert contracts*.request*.path == ['/pets/1', '/pets/2', '/pets']
        assert !contracts[0].containsKey('scenarios')
    }

    @Test
    void jsonBodyBecomesOneValidationPerLeaf() {
        def contracts = applyDefaultFacets(PETS).document.contracts
        // contracts[1] is getPet_2, so the values come from the second scenario. The raw body with
        // ${id} is not valid JSON, so this passes only if templating runs before the JSON
        // conversion. listPets has no response at all.
        assert contracts[1].response.validations == [[path: 'id', value: 2], [path: 'owner.name', value: 'Bob'], [path: 'tags[0]', value: 'a']]
        assert contracts[2].response == null
    }

    @Test
    void categoriesAnnotateOnlyWhenListed() {
        def listed = ContractContainerUtil.prepareRestAssuredClassDefinition(applyDefaultFacets(PETS))
        assert listed.imports == ['org.junit.experimental.categories.Category']
        assert listed.annotations == ['@Category({com.example.Smoke.class, com.example.Fast.class})']
        // Renaming the key leaves the document without a categories list, so no class definition
        // changes are expected.
        def unlisted = ContractContainerUtil.prepareRestAssuredClassDefinition(applyDefaultFacets(PETS.replace('categories:', 'other:')))
        assert unlisted.imports.empty && unlisted.annotations.empty
    }

    @Test
    void loggingReachesTheGeneratedSource() {
        // The contract map is built here with only a name, so the method, path and status defaults
        // show up next to the logging calls that the facets turned on.
        File source = RestAssuredTestGenerator.write(applyDefaultFacets(PETS), folder.root.path, [[name: 'ping']])
        assert source.text.contains('given().log().ifValidationFails()\n            .when().get("/")\n            .then().log().ifValidationFails().statusCode(200);')
    }
}
