package com.sylatix.promise.templates

/**
 * Gives the scenarios written in a contract's YAML under 'scenarios'.
 */
class YamlTestScenarioProvider {

    List<Map> getScenarios(Map contract) {
        contract.scenarios ?: []
    }
}
