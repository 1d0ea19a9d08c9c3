/*
 * Holds one process-wide record of the mediation network, the mediated network and the mediated
 * tag. setInfo replaces all three at once, so any argument left out becomes null. reset clears
 * everything that way.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded

import com.lormeren.smartads.entity.NetworkModel

/**
 * Singleton holding static-like information about a rewarded ad mediation.
 */
object RewardedMediationInfo {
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
