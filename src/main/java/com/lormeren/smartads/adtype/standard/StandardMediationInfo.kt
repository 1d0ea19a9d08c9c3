/*
 * Holds one global record of a mediation network, a mediated network and a mediated tag. The
 * setters are private, so setInfo replaces all three at once and leaves any omitted argument null.
 */
package com.lormeren.smartads.adtype.standard

import com.lormeren.smartads.entity.NetworkModel

object StandardMediationInfo {

    var mediationNetwork: NetworkModel? = null
        private set
    var mediatedNetwork: NetworkModel? = null
        private set
    var mediatedTag: String? = null
        private set

    fun setInfo(
        mediationNetwork: NetworkModel? = null,
        mediatedNetwork: NetworkModel? = null,
        mediatedTag: String? = null
    ) {
        this.mediationNetwork = mediationNetwork
        this.mediatedNetwork = mediatedNetwork
        this.mediatedTag = mediatedTag
    }

    /**
     * Clears every field by calling setInfo with all defaults.
     */
    fun reset() {
        setInfo()
    }
}
