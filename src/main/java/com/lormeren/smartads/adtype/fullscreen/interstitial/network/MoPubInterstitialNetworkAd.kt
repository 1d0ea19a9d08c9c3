/*
 * Wraps a MoPub interstitial as one network ad in the interstitial mediation. It acts as its own
 * MoPubInterstitial listener and turns SDK callbacks into calls on the base class's loader and
 * viewer listeners. loadAd and reset both tear down the current instance before building a new one
 * bound to the AdTypeManager activity and definedTag. A successful load records the requested
 * network and tag and resets InterstitialMediationInfo before reporting completion. A failed load
 * destroys the instance and maps its error code to a NetworkAdRequestError.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import android.app.Activity
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

internal class MoPubInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.MOPUB, viewerListener),
        MoPubInterstitial.InterstitialAdListener {

    /**
     * Fixed at true, so no SDK or tag check gates readiness for this network.
     */
    override val isInitialized: Boolean = true
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    private var interstitial: MoPubInterstitial? = null
    /**
     * True only when an instance exists and reports isReady, since a null comparison against true
     * is false.
     */
    override val isLoaded: Boolean get() = interstitial?.isReady == true

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Clears the old instance's listener and destroys it first, so its late callbacks cannot
        // reach this wrapper once a new load starts.
        internalDestroy()
        val activity = AdTypeManager.instance?.activity ?: return // Não será atualizado, não continua

        interstitial = createAd(activity, definedTag)
        // The failure report runs only when interstitial is null.
        interstitial?.load() ?: adLoaderListener?.onNetworkFailedLoadAd(
                this,
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        "Could not instantiate MoPubInterstitial when trying to load"
                )
        )
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // Asserts an instance exists, so loadAd or reset must have run with an activity available.
        interstitial!!.show()
    }

    override fun reset() {
        logger.verbose("reset")
        val activity = AdTypeManager.instance?.activity ?: return // Não será atualizado, não continua
        // Without an activity, reset leaves the current instance untouched; otherwise the instance
        // is swapped for a fresh, unloaded one.
        internalDestroy()
        interstitial = createAd(activity, definedTag)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        internalDestroy()
    }

    /**
     *
     * Call back methods
     *
     */

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        logger.verbose(LOG_LOADED)
        // Records which network and tag served this load, then clears the shared mediation info
        // before the loader hears of success.
        requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
        requestedTag = MediationHelper.getInterstitialRequestedTag(definedTag)
        InterstitialMediationInfo.reset()
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        logger.verbose("$LOG_FAIL - [errorMsg = $errorCode]")
        // Destroys before reporting, so the failed instance stops calling back.
        internalDestroy()
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    /**
     *
     * Internal
     *
     */

    private fun toAdRequestError(errorCode: MoPubErrorCode?): NetworkAdRequestError {
        // Null gives OTHER with a generic message, NO_FILL maps to NO_FILL, and any other code
        // gives OTHER carrying errorCode.toString().
        return when (errorCode) {
            null -> NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    "Unknown error"
            )
            MoPubErrorCode.NO_FILL -> NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                    "No Fill"
            )
            else -> NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    errorCode.toString()
            )
        }
    }

    /**
     * Registering this wrapper as listener before returning routes every callback of the new
     * instance here.
     */
    private fun createAd(activity: Activity, tag: String): MoPubInterstitial =
            MoPubInterstitial(activity, tag).apply {
                interstitialAdListener = this@MoPubInterstitialNetworkAd
            }

    private fun internalDestroy() {
        // The listener is cleared before destroy so teardown triggers no callback; the field keeps
        // its reference until loadAd or reset overwrites it.
        interstitial?.interstitialAdListener = null
        interstitial?.destroy()
    }
}
