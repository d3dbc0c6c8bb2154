/*
 * A single test set whose generated sources default to src/test-gen/java.
 */
package com.sylatix.promise.gradle

class PromiseSingleExtension extends TestSet {

    PromiseSingleExtension() {
        outputDir('src/test-gen/java')
    }

}
