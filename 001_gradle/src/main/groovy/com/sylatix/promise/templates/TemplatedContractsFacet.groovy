/*
 * Expands template contracts. For each contract the provider's scenario list decides whether it
 * stays as it is or is replaced, in the same place and order, by one filled copy per scenario.
 * fill walks the template recursively, rebuilding maps and lists and replacing ${key} placeholders
 * in strings, and it keeps non-string leaves unchanged.
 */
package com.sylatix.promise.templates

import com.sylatix.promise.AbstractFacet
import com.sylatix.promise.ContractContainer

/**
 * Replaces a contract that has scenarios with one copy per scenario, each ${key} in its strings
 * filled from that scenario and its name suffixed _1, _2, ...
 */
class TemplatedContractsFacet extends AbstractFacet {
    final YamlTestScenarioProvider provider

    TemplatedContractsFacet(YamlTestScenarioProvider provider) {
        this.provider = provider
    }

    @Override
    void apply(ContractContainer container) {
        def contracts = container.document?.contracts
        if (contracts instanceof List) {
            container.document.contracts = contracts.collectMany { Map contract ->
                List<Map> scenarios = provider.getScenarios(contract)
                if (!scenarios) {
                    return [contract]
                }
                // The scenarios key is dropped so the copies do not carry it.
                Map template = contract.findAll { it.key != 'scenarios' }
                int number = 0
                scenarios.collect { Map values ->
                    Map copy = fill(template, values)
                    // getPet with two scenarios gives getPet_1 and getPet_2; toString makes the
                    // name a String rather than a GString.
                    copy.name = "${template.name}_${++number}".toString()
                    copy
                }
            }
        }
    }

    private static fill(value, Map values) {
        if (value instanceof Map) {
            return value.collectEntries { key, child -> [key, fill(child, values)] }
        }
        if (value instanceof List) {
            return value.collect { fill(it, values) }
        }
        if (value instanceof String) {
            // A placeholder with no value in the scenario is left as written, so with {id: 1} the
            // text ${id} becomes 1 but ${x} stays.
            return value.replaceAll(/\$\{(\w+)\}/) { all, key -> values.containsKey(key) ? values[key].toString() : all }
        }
        return value
    }
}
