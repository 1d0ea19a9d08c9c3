/*
 * Connects one IronSource rewarded video placement to the shared IronSourceRouter and turns the
 * router's callbacks into the loader and viewer events of the rewarded ad hierarchy. The
 * constructor pulls an instanceId out of the ad unit string and registers this object with the
 * router under that id. Load, show and readiness checks all go through the router with the same
 * id. A reward is recorded by onAdRewarded and is reported only when onAdClosed arrives, which
 * sends either a rewarded event or a plain close, never both.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouterListener

class IronSourceRewardedVideoNetworkAd(level: Int,
                                       adUnitId: String,
                                       rewardedViewerListener: RewardNetworkAdViewerListener)
    : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.IRON_SOURCE, rewardedViewerListener),
    IronSourceRouterListener.RewardedListener {

    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.REWARDED.logValue, this)
    /**
     * Set by onAdRewarded and consumed by onAdClosed; cleared after every close so a reward does
     * not carry over into the next showing.
     */
    private var hasVideoPlayed: Boolean = false
    /**
     * Stays null when the ad unit string cannot be decoded; the readiness properties then report
     * false, while loadAd and presentAd would throw on their non-null assertions.
     */
    private var instanceId: String? = null

    init {
        logger.verbose("Creating IronSourceInterstitial")

        try {
            // A missing instanceId key makes this cast fail, which lands in the catch below with
            // instanceId still null and no router listener registered.
            instanceId = URLHelper.decodeQueryString(adUnitId)["instanceId"] as String
            IronSourceRouter.addRewardedListener(instanceId!!, this)
        } catch (ex: Exception) {
            logger.error("Could not decode definedTag correctly: ${adUnitId}")
        }
    }

    override val isInitialized: Boolean
        get() = instanceId != null && IronSourceRouter.initialized

    override val isLoaded: Boolean
        get() = instanceId != null && IronSourceRouter.isRewardedReady(instanceId!!)

    override fun loadAd() {
        logger.verbose("loadAd")

        IronSourceRouter.requestRewarded(instanceId!!)
    }

    override fun presentAd() {
        logger.verbose("presentAd")

        IronSourceRouter.showRewarded(instanceId!!)
    }

    override fun reset() {}

    override fun pause() {
        // No pause available
    }

    override fun resume() {
        // No resume available
    }

    override fun selfDestroy() {
        // No self destroy available
    }

    override fun onAdLoaded() {
        logger.verbose("onAdLoaded")

        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: NetworkAdRequestError) {
        logger.verbose("onAdFailedToLoad",
                """[error = ${error.msg}]""")

        adLoaderListener?.onNetworkFailedLoadAd(this, error)
    }

    override fun onAdOpened() {
        logger.verbose("onAdOpened")

        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose("onAdClosed")

        // The reward replaces the close event: a rewarded showing reports onNetworkAdRewarded with
        // null reward details and an amount of 0, and onNetworkAdClosed is not sent for it.
        if (hasVideoPlayed) {
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        } else {
            adViewerListener?.onNetworkAdClosed(this)
        }

        hasVideoPlayed = false
    }

    override fun onAdRewarded() {
        logger.verbose("onAdRewarded")

        hasVideoPlayed = true
    }

    override fun onAdLeftApplication() {
        logger.verbose("onAdLeftApplication")

        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdShowFailed(message: String) {
        logger.verbose("onAdShowFailed")

        // Show failures from the router reach the viewer as presentation errors of type AD_ERROR,
        // carrying the router's message.
        val error = NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, message)
        adViewerListener?.onNetworkAdError(this, error)
    }
}
