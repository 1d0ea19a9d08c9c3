/*
 * Adapts an IronSource interstitial instance to the AbstractInterstitialNetworkAd contract through
 * the shared IronSourceRouter. The constructor reads instanceId from the query-string tag and
 * registers this object as the router's listener for that id. Readiness checks, loading and
 * showing all go to the router keyed by the same id. Router callbacks are logged and forwarded to
 * adLoaderListener or adViewerListener. If the id cannot be read, the object is still built, but
 * isInitialized and isLoaded report false.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouterListener

class IronSourceInterstitialNetworkAd(
    level: Int,
    tag: String,
    viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level,
    tag,
    NetworkModel.IRON_SOURCE,
    viewerListener), IronSourceRouterListener.InterstitialListener {
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    private var instanceId: String? = null

    init {
        logger.verbose("Creating IronSourceInterstitial")
        try {
            // If the decoded map has no "instanceId" key, the !! on the next line throws. That
            // exception is caught below, so instanceId stays null and no listener is registered.
            instanceId = URLHelper.decodeQueryString(tag)["instanceId"]
            IronSourceRouter.addInterstitialListener(instanceId!!, this)
        } catch (e: Exception) {
            logger.error("Could not decode definedTag correctly: $tag")
        }
    }

    /**
     * This needs both a decoded id and the router's global initialized flag.
     */
    override val isInitialized: Boolean get() {
        return instanceId != null && IronSourceRouter.initialized
    }

    override val isLoaded: Boolean get() {
        return instanceId != null && IronSourceRouter.isInterstitialReady(instanceId!!)
    }

    /**
     * This requires a non-null instanceId; with a null id, the !! throws NullPointerException.
     * Callers should therefore check isInitialized before calling it, and the same holds for
     * presentAd.
     */
    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        IronSourceRouter.requestInterstitial(instanceId!!)
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        IronSourceRouter.showInterstitial(instanceId!!)
    }

    /**
     * Both reset and selfDestroy only log. The listener registered in init stays with the router,
     * and nothing is cleared.
     */
    public override fun reset() {
        logger.verbose("reset - An IronSource ad cannot be reset")
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
    }

    /* IronSourceRouterListener Overridden Methods */
    override fun onAdLoaded() {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: NetworkAdRequestError) {
        logger.verbose(LOG_FAIL, "[error = " + error.msg + "]")
        adLoaderListener?.onNetworkFailedLoadAd(this, error)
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
     * Leaving the application is reported to the viewer listener as a click.
     */
    override fun onAdLeftApplication() {
        logger.verbose(LOG_LEAVE_APPLICATION)
        adViewerListener?.onNetworkAdClicked(this)
    }

    /**
     * The router's failure message is wrapped as an AD_ERROR presentation error, so the viewer
     * listener sees the same error type as other networks report.
     */
    override fun onAdShowFailed(message: String) {
        logger.verbose("$LOG_FAIL to present")
        adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                message
            )
        )
    }
}
