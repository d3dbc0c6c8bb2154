/*
 * Defines how an input stream becomes a ContractContainer, failing with PromiseException.
 */
package com.sylatix.promise

interface ContractContainerReader {
    ContractContainer readContractContainer(InputStream input) throws PromiseException
}
