package com.sylatix.promise

/**
 * Checked exception for a contract that cannot be read or turned into tests.
 */
class PromiseException extends Exception {

    PromiseException(String message) {
        super(message)
    }

    PromiseException(String message, Throwable cause) {
        super(message, cause)
    }
}
