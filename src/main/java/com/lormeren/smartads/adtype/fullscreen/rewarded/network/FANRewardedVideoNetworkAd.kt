/*
 * Adapts an Audience Network RewardedVideoAd to the library's rewarded network-ad contract. SDK
 * callbacks are forwarded: load results go to adLoaderListener, while impression, click and the
 * close outcome go to adViewerListener. The completed flag links three steps: presentAd clears it,
 * onRewardedVideoCompleted sets it, and onRewardedVideoClosed reads it to choose between a reward
 * and a plain close. reset destroys the SDK object and builds a new one, so loadAd must run again
 * before the next presentAd.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * Audience Network rewarded video for the placement in the tag. A completed video is rewarded at
 * close.
 */
class FANRewardedVideoNetworkAd(level: Int, placement: String, viewerListener: RewardNetworkAdViewerListener) :
    AbstractRewardedVideoNetworkAd(level, placement, NetworkModel.AUDIENCE_NETWORK, viewerListener), RewardedVideoAdListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)
    /**
     * Built from AdTypeManager's activity, and the !! throws if there is no manager or activity
     * yet. It is a var because reset swaps in a new instance.
     */
    private var rewardedAd = RewardedVideoAd(AdTypeManager.instance?.activity!!, placement)
    /**
     * Covers only the current showing.
     */
    private var completed = false

    override val isInitialized: Boolean
        get() = true

    /**
     * A loaded ad that the SDK has since invalidated counts as not loaded.
     */
    override val isLoaded: Boolean
        get() = rewardedAd.isAdLoaded && !rewardedAd.isAdInvalidated

    override fun loadAd() {
        logger.verbose("loadAd")
        // The listener goes in with each load's config, so an instance rebuilt by reset gets it on
        // its first load.
        rewardedAd.loadAd(rewardedAd.buildLoadAdConfig().withAdListener(this).build())
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // Clearing it here stops a completion from an earlier showing from rewarding this one.
        completed = false
        rewardedAd.show()
    }

    override fun reset() {
        // The old SDK object is destroyed before it is replaced.
        selfDestroy()
        rewardedAd = RewardedVideoAd(AdTypeManager.instance?.activity!!, definedTag)
    }

    override fun selfDestroy() {
        rewardedAd.destroy()
    }

    override fun onError(ad: Ad, adError: AdError) {
        // Only NO_FILL_ERROR_CODE becomes NO_FILL. Any other code becomes OTHER and carries the
        // SDK's message.
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
            if (adError.errorCode == AdError.NO_FILL_ERROR_CODE) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, adError.errorMessage))
    }

    override fun onAdLoaded(ad: Ad) {
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdClicked(ad: Ad) {
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onLoggingImpression(ad: Ad) {
        // The impression is what reports the ad as opened.
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onRewardedVideoCompleted() {
        completed = true
    }

    override fun onRewardedVideoClosed() {
        if (completed) {
            // No reward name is given and the amount is 0.
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        } else {
            adViewerListener?.onNetworkAdClosed(this)
        }
    }
}
