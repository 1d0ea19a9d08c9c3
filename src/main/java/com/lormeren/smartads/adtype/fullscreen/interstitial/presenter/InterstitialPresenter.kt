/*
 * Presents one ad per show call and forwards its events, tagged with the placement, to the
 * listener. show records the placement at once, then on the UI thread either starts the ad with
 * the 3 s timer running or reports an error right away. Opening stops the timer. If the timer
 * fires first, the ad is reported as not responding. Close and error clear all state before the
 * listener hears of them, and events that come with no placement recorded are dropped.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import android.app.Activity
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Shows one interstitial at a time and reports its presentation, for the placement it was shown
 * from, until it closes or fails. An ad that does not open within 3 s counts as failed.
 */
class InterstitialPresenter(
    private val currentActivity: Activity?,
    private val listener: InterstitialPresenterListener
) : NetworkAdViewerListener {

    var presentedAd: NetworkAd? = null
        private set
    /**
     * Set the moment show is called, so isPresenting is true even before the ad opens.
     */
    private var placementShown: String? = null
    private val adPresentationStartTimer = StateConsciousTimer(3000L)
    private val logger: SmartAdsLogger = DefaultLogger(InterstitialPresenter::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)

    val isPresenting: Boolean
        get() = placementShown != null

    init {
        // Fires only if no open came within 3000 ms. It reports an error only while an ad is still
        // recorded as presented.
        adPresentationStartTimer.listener = StateConsciousTimer.ConsciousTimerListener {
            presentedAd?.let {
                onNetworkAdError(it, NetworkAdPresentationError(NetworkAdPresentationErrorType.AD_DID_NOT_RESPOND, "onAdOpened not called!"))
            }
        }
    }

    fun show(networkAd: NetworkAd, placement: String) {
        logger.debug("Requesting to show ad", networkAd)
        // Recorded before the UI-thread hop, so a check in between already sees the presenter as
        // busy.
        placementShown = placement
        runOnUIThread {
            try {
                // A loaded ad starts the timer and is presented. An unloaded one becomes
                // AD_EXPIRED, and an exception thrown by presentAd becomes AD_ERROR with its
                // message.
                if (networkAd.isLoaded) {
                    presentedAd = networkAd
                    adPresentationStartTimer.resume()
                    networkAd.presentAd()
                } else {
                    onNetworkAdError(networkAd, NetworkAdPresentationError(NetworkAdPresentationErrorType.AD_EXPIRED, "Ad is not ready (probably expired)"))
                }
            } catch (e: Exception) {
                onNetworkAdError(networkAd, NetworkAdPresentationError(NetworkAdPresentationErrorType.AD_ERROR, e.message))
            }
        }
    }

    /**
     * Clears state without telling the listener.
     */
    fun destroy() {
        erasePresentationStatus()
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.debug("Ad started to present", networkAd)
        // Stops the timeout so the ad is not also reported as not responding.
        placementShown?.let {
            adPresentationStartTimer.reset()
            listener.onAdOpened(networkAd, it)
        }
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("User clicked on ad", networkAd)
        placementShown?.let { listener.onAdClicked(networkAd, it) }
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.debug("Ad closed", networkAd)
        // The placement is read before the erase nulls it. The listener is called afterwards, so a
        // reload it starts finds the presenter idle.
        val placement = placementShown
        erasePresentationStatus()
        placement?.let { listener.onAdClosed(networkAd, it) }
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("Ad returned some error: $error", networkAd)
        val placement = placementShown
        erasePresentationStatus()
        placement?.let { listener.onAdPresentationError(networkAd, it, error) }
    }

    /**
     * The timer is reset too, so it cannot fire for a show that has already ended.
     */
    private fun erasePresentationStatus() {
        adPresentationStartTimer.reset()
        presentedAd = null
        placementShown = null
    }

    interface InterstitialPresenterListener {
        fun onAdOpened(networkAd: NetworkAd, placement: String)
        fun onAdClicked(networkAd: NetworkAd, placement: String)
        fun onAdClosed(networkAd: NetworkAd, placement: String)
        fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError)
    }
}
