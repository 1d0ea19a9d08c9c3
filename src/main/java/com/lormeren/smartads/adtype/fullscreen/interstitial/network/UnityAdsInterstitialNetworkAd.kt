/*
 * Interstitial through the shared UnityAdsRouter, identified by the placementId decoded from the
 * tag. It registers as the placement's listener at construction and again in reset, and
 * selfDestroy removes it. Loading, availability and showing all go through the router by
 * placementId. Router callbacks become loader events (loaded, failed) or viewer events: open,
 * close, click, error, with skipped treated as closed and leaving the app treated as a click.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouterListener

/**
 * Interstitial served through UnityAdsRouter for the placementId decoded from the tag.
 */
class UnityAdsInterstitialNetworkAd(level: Int, tag: String, viewerListener: NetworkAdViewerListener) :
    AbstractInterstitialNetworkAd(level, tag, NetworkModel.UNITY_ADS, viewerListener), UnityAdsRouterListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    /**
     * Falls back to the whole tag when it has no "placementId" parameter.
     */
    private val placementId: String = URLHelper.decodeQueryString(tag)["placementId"] ?: tag

    init {
        logger.verbose("Creating UnityAdsInterstitial")
        // From here on, router callbacks for this placement reach this object.
        UnityAdsRouter.addListener(placementId, this)
    }

    override val isInitialized: Boolean
        get() = UnityAdsRouter.isInitialized()

    /**
     * Loaded state is whatever the router reports for the placement, not a flag kept here.
     */
    override val isLoaded: Boolean
        get() = UnityAdsRouter.isAdAvailable(placementId)

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        UnityAdsRouter.requestAdForPlacement(placementId)
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // Needs AdTypeManager.instance and its activity. If either is null, !! throws, and the
        // presenter's try/catch turns that into an AD_ERROR.
        UnityAdsRouter.presentAdForPlacement(AdTypeManager.instance?.activity!!, placementId)
    }

    /**
     * No new ad object is made. Registering the listener again restores callbacks after
     * selfDestroy removed them.
     */
    override fun reset() {
        UnityAdsRouter.addListener(placementId, this)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        UnityAdsRouter.removeListener(placementId)
    }

    override fun onAdLoaded() {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose(LOG_FAIL, "[error = $error] [message = $message]")
        // Only the message "NO_FILL" counts as no fill. The error value is logged but does not
        // choose the type.
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
            if (message == "NO_FILL") NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, message))
    }

    override fun onAdOpened() {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    /**
     * A skip closes the ad just as a normal close does.
     */
    override fun onAdSkipped() = onAdClosed()

    /**
     * Leaving the application is reported as a click.
     */
    override fun onAdLeftApplication() {
        logger.verbose(LOG_LEAVE_APPLICATION)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose("$LOG_FAIL to present")
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, message))
    }
}
