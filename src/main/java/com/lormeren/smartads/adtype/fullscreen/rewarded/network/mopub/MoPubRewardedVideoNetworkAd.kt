/*
 * Adapts MoPub rewarded video, reached through MoPubRewardedVideoRouter and keyed by definedTag as
 * the ad unit id, to the rewarded network-ad contract. loadAd both subscribes this object and
 * starts the load, and selfDestroy unsubscribes. reset does nothing, so the subscription survives
 * it. Reward data arrives in onRewardedVideoCompleted and is held in two fields.
 * onRewardedVideoClosed reports a reward when an amount is held and a plain close otherwise.
 * presentAd clears the amount before each showing.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.lormeren.smartads.adtype.fullscreen.rewarded.network.AbstractRewardedVideoNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.mopub.mobileads.MoPubErrorCode

/**
 * MoPub rewarded video for the ad unit in the tag, through MoPubRewardedVideoRouter. A completed
 * video is rewarded at close.
 */
class MoPubRewardedVideoNetworkAd(level: Int, adUnitId: String, viewerListener: RewardNetworkAdViewerListener) :
    AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.MOPUB, viewerListener), MoPubRewardedVideoRouterListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)
    /**
     * Only onRewardedVideoCompleted sets these. A null rewardAmount means nothing has been earned
     * in the current showing.
     */
    private var rewardName: String? = null
    private var rewardAmount: Int? = null

    override val isInitialized: Boolean
        get() = true

    /**
     * Readiness is asked of the router for this ad unit.
     */
    override val isLoaded: Boolean
        get() = MoPubRewardedVideoRouter.isReady(definedTag)

    override fun loadAd() {
        logger.verbose("loadAd")
        // Subscribing happens here, so no router callbacks arrive before the first load.
        MoPubRewardedVideoRouter.subscribeAndLoadRewardedVideo(definedTag, this)
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // Only the amount is cleared. The stale name does no harm because it is read only when an
        // amount is present.
        rewardAmount = null
        // A false return means the router had no video. It is reported at once as AD_EXPIRED, with
        // no callback awaited.
        if (!MoPubRewardedVideoRouter.presentVideoAd(definedTag)) {
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED, "MoPub has no video for $definedTag"))
        }
    }

    /**
     * There is nothing to rebuild, and the subscription made in loadAd stays.
     */
    override fun reset() {}

    override fun selfDestroy() {
        // After this, a later loadAd subscribes again.
        MoPubRewardedVideoRouter.unsubscribe(definedTag)
    }

    override fun onRewardedVideoLoadSuccess() {
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onRewardedVideoLoadFailure(errorCode: MoPubErrorCode) {
        // NO_FILL maps to NO_FILL. Every other code maps to OTHER, with the code's text as the
        // message.
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
            if (errorCode == MoPubErrorCode.NO_FILL) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, errorCode.toString()))
    }

    override fun onRewardedVideoStarted() {
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onRewardedVideoPlaybackError(errorCode: MoPubErrorCode) {
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, errorCode.toString()))
    }

    override fun onRewardedVideoClicked() {
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onRewardedVideoClosed() {
        // The local copy lets the nullable var be smart-cast.
        val amount = rewardAmount
        if (amount != null) {
            // For example, a completion of 10 "coins" gives onNetworkAdRewarded(this, "coins",
            // 10).
            adViewerListener?.onNetworkAdRewarded(this, rewardName, amount)
        } else {
            adViewerListener?.onNetworkAdClosed(this)
        }
    }

    override fun onRewardedVideoCompleted(rewardAmount: Int, rewardName: String) {
        // The parameters shadow the fields, hence the this. qualifier.
        this.rewardAmount = rewardAmount
        this.rewardName = rewardName
    }
}
