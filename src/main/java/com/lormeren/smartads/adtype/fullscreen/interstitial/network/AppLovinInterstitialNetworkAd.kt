/*
 * Wraps an AppLovin interstitial as a NetworkAd, with the object acting as its own click, display,
 * load and playback listener. loadAd asks the SDK ad service for the next ad, by zone when the tag
 * carries one and otherwise by interstitial size. The received ad waits in currentAd until
 * presentAd renders it through the dialog built by createAd. The ad must have arrived through
 * adReceived before presenting, or the viewer gets an AD_EXPIRED error. Load results go to
 * adLoaderListener and display events go to adViewerListener.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import android.content.Context

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

import java.io.UnsupportedEncodingException

class AppLovinInterstitialNetworkAd(level: Int, adUnitId: String, viewerListener: NetworkAdViewerListener) :
        AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.APPLOVIN, viewerListener),
        AppLovinAdClickListener,
        AppLovinAdDisplayListener,
        AppLovinAdLoadListener,
        AppLovinAdVideoPlaybackListener {

    private val logger = NetworkAdLogger(this::class.java.simpleName,
            AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * AdTypeManager.instance and its activity must be non-null at construction, or the !! throws.
     */
    private val appLovinSDK = AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!)
    private var interstitialAdDialog: AppLovinInterstitialAdDialog
    /**
     * adReceived sets this and adDisplayed clears it, so isLoaded is true only between a load and
     * its display.
     */
    private var currentAd: AppLovinAd? = null
    private var zoneId: String? = null

    init {
        logger.verbose("Creating AppLovinInterstitial")

        try {
            // A tag without a zone key leaves zoneId null, so loadAd falls back to loading by
            // size; a decoding failure is only logged and gives the same result.
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        interstitialAdDialog = createAd(AdTypeManager.instance?.activity!!)
    }

    override val isInitialized: Boolean get() {
        return true
    }

    override val isLoaded: Boolean get() {
        return currentAd != null
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // If we have a zone ID, load the next ad for that zone
        zoneId?.let {
            appLovinSDK.adService.loadNextAdForZoneId(it, this)
            // Returning here keeps the zone load and the size-based load from both running.
            return
        }
        appLovinSDK.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // The dialog is rendered only with an ad the SDK delivered; without one the viewer gets an
        // error instead of an open event.
        currentAd?.let { interstitialAdDialog.showAndRender(it) } ?: run {
            logger.verbose("AppLovin currentAd is null")
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED,"AppLovin currentAd is null"))
        }

    }

    override fun reset() {
        logger.verbose("reset")
        // Listeners are detached from the old dialog first; if no activity is available, that
        // detached dialog stays assigned.
        selfDestroy()
        val activity = AdTypeManager.instance?.activity
        if (activity != null) {
            interstitialAdDialog = createAd(activity)
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitialAdDialog.setAdClickListener(null)
        interstitialAdDialog.setAdDisplayListener(null)
        interstitialAdDialog.setAdLoadListener(null)
    }

    // Click listener
    override fun adClicked(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_CLICK)

        adViewerListener?.onNetworkAdClicked(this)
    }

    // Hide listener
    override fun adHidden(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_CLOSE)

        adViewerListener?.onNetworkAdClosed(this)
    }

    // Show listener
    override fun adDisplayed(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_SHOWN)

        // a displayed ad can't be shown again
        currentAd = null

        adViewerListener?.onNetworkAdOpened(this)
    }

    // Load listener
    override fun adReceived(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_LOADED)

        // Stores the ad that presentAd will render.
        currentAd = appLovinAd

        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
        logger.verbose("Video Started")
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double,
                                    fullyWatched: Boolean) {
        logger.verbose("Video Ended")
    }

    // Builds an AppLovin interstitial dialog
    private fun createAd(context: Context): AppLovinInterstitialAdDialog {
        // The dialog gets no load listener because loads report through the callback passed to
        // adService in loadAd.
        val adDialog = AppLovinInterstitialAd.create(appLovinSDK, context)
        adDialog.setAdDisplayListener(this)
        adDialog.setAdClickListener(this)
        adDialog.setAdVideoPlaybackListener(this)
        return adDialog
    }

    // Converts an AppLovin int based error into our error model
    private fun toAdRequestError(error: Int): NetworkAdRequestError {

        // Only code 204 maps to NO_FILL; any other code, for example -1, becomes OTHER with the
        // message "Error code: -1".
        return when (error) {
            204 -> NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                    NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.name)
            else -> NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    "Error code: $error")
        }
    }
}
