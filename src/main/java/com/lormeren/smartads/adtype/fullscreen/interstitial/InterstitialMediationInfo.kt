/*
 * Process-wide holder of the mediation network, mediated network and mediated tag. setInfo
 * replaces all three at once, so any argument left out becomes null, and reset clears them all.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import com.lormeren.smartads.entity.NetworkModel

/**
 * Singleton holding static-like information about an interstitial ad mediation.
 */
object InterstitialMediationInfo {
    var mediationNetwork: NetworkModel? = null
        private set
    var mediatedNetwork: NetworkModel? = null
        private set
    var mediatedTag: String? = null
        private set

    fun setInfo(mediationNetwork: NetworkModel? = null,
                mediatedNetwork: NetworkModel? = null,
                mediatedTag: String? = null) {
        this.mediationNetwork = mediationNetwork
        this.mediatedNetwork = mediatedNetwork
        this.mediatedTag = mediatedTag
    }

    fun reset() {
        setInfo()
    }
}
