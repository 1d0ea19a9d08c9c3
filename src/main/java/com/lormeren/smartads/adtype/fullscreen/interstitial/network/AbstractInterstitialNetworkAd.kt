/*
 * Provides the common base for interstitial network ads. It fills the NetworkAd properties from
 * the constructor, so the requested network and tag start equal to the defined ones. It holds the
 * viewer listener that subclasses notify of display events, and supplies shared log labels plus
 * empty resume and pause.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

abstract class AbstractInterstitialNetworkAd(
        override var level: Int,
        adUnitId: String,
        definedNetwork: NetworkModel,
        var adViewerListener: NetworkAdViewerListener?
) : NetworkAd {

    override var adLoaderListener: NetworkAdLoaderListener? = null
    override var definedNetwork: NetworkModel = definedNetwork
    /**
     * Starts equal to definedNetwork but is a var, so it can later be reassigned apart from it.
     */
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = adUnitId
    override var requestedTag: String = adUnitId
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.UNKNOWN
    
    /**
     * Subclasses pass these labels to their logger at each lifecycle step, so log lines read the
     * same across networks.
     */
    val LOG_LOAD = "LoadAd"
    val LOG_PRESENT = "PresentAd"
    val LOG_LOADED = "onInterstitialLoaded"
    val LOG_SHOWN = "onInterstitialShown"
    val LOG_CLICK = "onInterstitialClicked"
    val LOG_LEAVE_APPLICATION = "onInterstitialLeftApplication"
    val LOG_CLOSE = "onInterstitialDismissed"
    val LOG_FAIL = "onInterstitialFailed"
    val LOG_EXPIRED = "onInterstitialExpired"

    /**
     * This is a no-op, and neither network class in this document overrides it or pause.
     */
    override fun resume() {
        /* Default Implementation */
    }

    override fun pause() {
        /* Default Implementation */
    }

}
