/*
 * Parses the whole stream as YAML with SnakeYAML and keeps a mapping as the container's document.
 * Parse errors are wrapped in PromiseException, and the stream is closed either way.
 */
package com.sylatix.promise

import org.yaml.snakeyaml.Yaml

/**
 * Reads a YAML contract document; anything but a mapping gives no container.
 */
class YamlContractContainerReader implements ContractContainerReader {

    @Override
    ContractContainer readContractContainer(InputStream input) throws PromiseException {
        def document
        try {
            document = new Yaml().load(input)
        } catch (Exception e) {
            throw new PromiseException("Unable to parse the contract YAML", e)
        } finally {
            input.close()
        }
        // A scalar, a list or an empty stream, which loads as null, gives null, so callers must
        // handle it.
        return document instanceof Map ? new ContractContainer(document: document) : null
    }
}
