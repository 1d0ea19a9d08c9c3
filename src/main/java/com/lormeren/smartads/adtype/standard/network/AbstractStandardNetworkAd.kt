/*
 * Holds the state shared by the standard banner network ads: the level, the ad unit tag and the
 * network passed in, the viewer listener, and a loader listener that callers set after
 * construction. Subclasses supply loading, views and destruction, while presenting, pausing and
 * resuming do nothing here unless overridden.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd

abstract class AbstractStandardNetworkAd(override var level: Int,
                                         adUnitId: String,
                                         override var definedNetwork: NetworkModel,
                                         var adViewerListener: NetworkAdViewerListener?) : StandardNetworkAd {

    /**
     * The requested network and tag start equal to the defined ones, and the rewarded type starts
     * as UNKNOWN.
     */
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = adUnitId
    override var requestedTag: String = adUnitId
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.UNKNOWN

    override var adLoaderListener: NetworkAdLoaderListener? = null

    override fun presentAd() {
        // Empty - no fixed presentation in the StandardNetworkAd
    }

    override fun pause() {
        // Empty - no need to pause in the StandardNetworkAd
    }

    override fun resume() {
        // Empty - no need to resume in the StandardNetworkAd
    }

    /**
     * Log labels the subclasses pass to their loggers; they are per-instance properties, not
     * constants.
     */
    val LOG_LOAD = "LoadAd"
    val LOG_LOADED = "onBannerLoaded"
    val LOG_CLICK = "onBannerClicked"
    val LOG_EXPANDED = "onBannerExpanded"
    val LOG_COLLAPSED = "onBannerCollapsed"
    val LOG_FAIL = "onBannerFailed"
}
