package com.sylatix.promise

/**
 * Applies its facets to a container in list order.
 */
class FacetManager {
    final List<AbstractFacet> facets

    FacetManager(List<AbstractFacet> facets) {
        this.facets = facets
    }

    void apply(ContractContainer container) {
        facets.each { it.apply(container) }
    }
}
