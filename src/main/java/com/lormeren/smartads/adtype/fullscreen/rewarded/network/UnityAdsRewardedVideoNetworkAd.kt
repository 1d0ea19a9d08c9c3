/*
 * Adapts a Unity Ads placement to the rewarded network-ad contract through the shared
 * UnityAdsRouter, keyed by placement id. The instance registers with the router at construction
 * and again on reset, and selfDestroy unregisters it. Between those points the router's callbacks
 * for the placement reach this object and are forwarded: load results go to adLoaderListener, and
 * open, close, skip, click and presentation failure go to adViewerListener. Availability and
 * loading are the router's; the adapter keeps no state of its own.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouterListener

/**
 * Unity Ads rewarded video for the placementId decoded from the tag: a completed video is rewarded,
 * a skipped one only closes.
 */
class UnityAdsRewardedVideoNetworkAd(level: Int, tag: String, viewerListener: RewardNetworkAdViewerListener) :
    AbstractRewardedVideoNetworkAd(level, tag, NetworkModel.UNITY_ADS, viewerListener), UnityAdsRouterListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)
    /**
     * Given "placementId=video&x=1" this is "video". A plain tag "video" decodes to the key
     * "video" with an empty value, so the lookup is null and the whole tag is used.
     */
    private val placementId: String = URLHelper.decodeQueryString(tag)["placementId"] ?: tag

    init {
        // Registering here lets router callbacks reach this object before the first loadAd.
        UnityAdsRouter.addListener(placementId, this)
    }

    override val isInitialized: Boolean
        get() = UnityAdsRouter.isInitialized()

    /**
     * The router, not a local flag, decides readiness.
     */
    override val isLoaded: Boolean
        get() = UnityAdsRouter.isAdAvailable(placementId)

    override fun loadAd() {
        logger.verbose("loadAd")
        UnityAdsRouter.requestAdForPlacement(placementId)
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // The !! throws if AdTypeManager has no activity.
        UnityAdsRouter.presentAdForPlacement(AdTypeManager.instance?.activity!!, placementId)
    }

    override fun reset() {
        // This undoes selfDestroy's removal, so callbacks flow again after a reset.
        UnityAdsRouter.addListener(placementId, this)
    }

    override fun selfDestroy() {
        // The listener is removed by placement id.
        UnityAdsRouter.removeListener(placementId)
    }

    override fun onAdLoaded() {
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String) {
        // Only the exact message "NO_FILL" maps to NO_FILL.
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
            if (message == "NO_FILL") NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, message))
    }

    override fun onAdOpened() {
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        // A close that was not reported as a skip counts as finished: the reward has no name and
        // amount 0.
        adViewerListener?.onNetworkAdRewarded(this, null, 0)
    }

    override fun onAdSkipped() {
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdLeftApplication() {
        // Leaving the application is reported as a click.
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String) {
        // Any presentation failure becomes AD_ERROR with the router's message.
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, message))
    }
}
