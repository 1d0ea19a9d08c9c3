/*
 * Google Mobile Ads interstitial, shared by three networks that differ only in their NetworkModel.
 * The ad object is built with the activity held by AdTypeManager, uses definedTag as its ad unit,
 * and reports through an inner adapter. The adapter sends load results to the loader listener and
 * open, leave-application and close to the viewer listener. reset drops the old object's listener
 * and builds a new object for the next load.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.AbstractInterstitialNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils

/**
 * Google Mobile Ads interstitial whose ad unit is the whole tag. Error code 3 is "no fill".
 */
open class GoogleAdsInterstitialNetworkAd(
    level: Int,
    adUnitId: String,
    network: NetworkModel,
    viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, network, viewerListener) {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    /**
     * Built at construction, so AdTypeManager.instance and its activity must already be set, or !!
     * throws.
     */
    private var ad = createAd()

    override val isInitialized: Boolean
        get() = true

    /**
     * Loaded state is read from the current ad object, so after reset it is false until the new
     * object loads.
     */
    override val isLoaded: Boolean
        get() = ad.isLoaded

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Each load sends a new request built by GoogleAdsNetworkAdUtils.
        ad.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        ad.show()
    }

    /**
     * Detach first, so callbacks from the replaced object no longer reach the loader or viewer
     * listener.
     */
    override fun reset() {
        selfDestroy()
        ad = createAd()
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        ad.adListener = null
    }

    private fun createAd() = InterstitialAd(AdTypeManager.instance?.activity!!).apply {
        adUnitId = definedTag
        adListener = ListenerAdapter()
    }

    private inner class ListenerAdapter : AdListener() {
        override fun onAdLoaded() {
            logger.verbose(LOG_LOADED)
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsInterstitialNetworkAd)
        }

        /**
         * Code 3 maps to NO_FILL. Every other code is OTHER, with the number kept in the message.
         */
        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose(LOG_FAIL, "[errorCode = $errorCode]")
            adLoaderListener?.onNetworkFailedLoadAd(this@GoogleAdsInterstitialNetworkAd, NetworkAdRequestError(
                if (errorCode == 3) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
                else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode"))
        }

        override fun onAdOpened() {
            logger.verbose(LOG_SHOWN)
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsInterstitialNetworkAd)
        }

        /**
         * Leaving the application after a tap counts as a click.
         */
        override fun onAdLeftApplication() {
            logger.verbose(LOG_LEAVE_APPLICATION)
            adViewerListener?.onNetworkAdClicked(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose(LOG_CLOSE)
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsInterstitialNetworkAd)
        }
    }
}

/**
 * AdMob, Ad Exchange and Ad Manager share all behaviour and pass only their own NetworkModel.
 */
class AdMobInterstitialNetworkAd(level: Int, adUnitId: String, viewerListener: NetworkAdViewerListener) :
    GoogleAdsInterstitialNetworkAd(level, adUnitId, NetworkModel.ADMOB, viewerListener)

class AdxInterstitialNetworkAd(level: Int, adUnitId: String, viewerListener: NetworkAdViewerListener) :
    GoogleAdsInterstitialNetworkAd(level, adUnitId, NetworkModel.ADX, viewerListener)

class AdManagerInterstitialNetworkAd(level: Int, adUnitId: String, viewerListener: NetworkAdViewerListener) :
    GoogleAdsInterstitialNetworkAd(level, adUnitId, NetworkModel.AD_MANAGER, viewerListener)
