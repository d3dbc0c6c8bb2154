/*
 * Holds one test set's settings with defaults, plus setter-style methods so a build-script closure
 * can write calls like name 'x' or include 'pattern'.
 */
package com.sylatix.promise.gradle

import com.sylatix.promise.FacetManager
import com.sylatix.promise.facets.JsonBodyToValidationConversionFacet
import com.sylatix.promise.junit.CategoryFacet
import com.sylatix.promise.restassured.LoggingFacet
import com.sylatix.promise.templates.TemplatedContractsFacet
import com.sylatix.promise.templates.YamlTestScenarioProvider

class TestSet {
    def name = ''
    def outputDir = 'build/generated-src/java'
    def contractsDir = 'src/main/resources/promise'
    /**
     * By default YAML contracts are matched; include appends, includes replaces the whole list,
     * and clearIncludes empties it.
     */
    def includeList = [
        '**/*.yaml',
        '**/*.yml'
    ]
      
    /**
     * Each TestSet builds its own FacetManager holding these four facets.
     */
    def facets = new FacetManager([
       new TemplatedContractsFacet(new YamlTestScenarioProvider()),
       new JsonBodyToValidationConversionFacet(),
       new LoggingFacet(),
       new CategoryFacet()
    ])


    def name(String name) {
        this.name=name
    }

    def outputDir(String outputDir) {
        this.outputDir=outputDir
    }

    def contractsDir(String contractsDir) {
        this.contractsDir=contractsDir
    }

    def include(String include) {
        includeList.add(include)
    }

    def includes(List<String> includes) {
        this.includeList=includes
    }

    def clearIncludes() {
        includeList.clear()
    }
}
