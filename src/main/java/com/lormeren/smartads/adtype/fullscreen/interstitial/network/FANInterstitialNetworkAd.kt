/*
 * Wraps an Audience Network interstitial from the com.facebook.ads SDK as a NetworkAd. The
 * placement string serves both as the SDK placement and as definedTag. This object is the SDK
 * listener for load, display and click callbacks. Loaded state is read live from the SDK ad rather
 * than cached. reset destroys the SDK ad and builds a fresh one from definedTag, which then needs
 * loadAd again.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class FANInterstitialNetworkAd(level: Int, placement: String, viewerListener: NetworkAdViewerListener) : AbstractInterstitialNetworkAd(level, placement, NetworkModel.AUDIENCE_NETWORK, viewerListener), InterstitialAdListener {

    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    private var interstitialFanAd: InterstitialAd

    init {
        logger.verbose("Creating FANInterstitial")
        // Construction needs a non-null activity, or the !! throws.
        interstitialFanAd = InterstitialAd(AdTypeManager.instance?.activity!!, placement)
    }

    override val isInitialized: Boolean get() {
        return true
    }

    override val isLoaded: Boolean get() {
        // Because nothing is cached here, an ad that is loaded but invalidated reports false.
        return interstitialFanAd.isAdLoaded && !interstitialFanAd.isAdInvalidated
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // The listener is attached through each load config, so a new InterstitialAd created by
        // reset is bound again on its next load.
        interstitialFanAd.loadAd(interstitialFanAd.buildLoadAdConfig()
                .withAdListener(this)
                .build())
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        interstitialFanAd.show()
    }

    override fun reset() {
        logger.verbose("resetting")
        selfDestroy()
        val activity = AdTypeManager.instance?.activity
        if (activity != null) {
            // If no activity is available, the destroyed instance stays assigned.
            interstitialFanAd = InterstitialAd(activity, definedTag)
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitialFanAd.destroy()
    }

    private fun onLoadError(adError: AdError) {
        // Only NO_FILL_ERROR_CODE gets its own type; every other code becomes OTHER, and both keep
        // the SDK message.
        val e = if (adError.errorCode == AdError.NO_FILL_ERROR_CODE) {
            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, adError.errorMessage)
        } else {
            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, adError.errorMessage)
        }

        adLoaderListener?.onNetworkFailedLoadAd(this, e)
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onInterstitialDismissed(ad: Ad) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onError(ad: Ad, adError: AdError) {
        logger.verbose(LOG_FAIL, "[errorMsg = ${adError.errorMessage}] [errorCode = ${adError.errorCode}]")
        // Every SDK error goes to the loader listener as a load failure, never to the viewer
        // listener.
        onLoadError(adError)
    }

    override fun onAdLoaded(ad: Ad) {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdClicked(ad: Ad) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    /**
     * Impressions are only logged and no listener is notified.
     */
    override fun onLoggingImpression(ad: Ad) {
        logger.verbose("onLoggingImpression")
    }
}
