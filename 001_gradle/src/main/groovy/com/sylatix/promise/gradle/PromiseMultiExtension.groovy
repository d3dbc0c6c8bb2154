/*
 * Collects several test set configurations, each one built by running a build-script closure
 * against a fresh TestSet.
 */
package com.sylatix.promise.gradle

class PromiseMultiExtension {
    def testSets = new ArrayList()

    def testSet(Closure cl) {
        TestSet testSet = new TestSet()
        cl.resolveStrategy = Closure.DELEGATE_ONLY
        cl.delegate = testSet
        cl.call()
        testSets.add(testSet)
    }
}
