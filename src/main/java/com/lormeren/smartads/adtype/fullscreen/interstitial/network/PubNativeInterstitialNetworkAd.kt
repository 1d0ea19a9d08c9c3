/*
 * Adapts a HyBid (PubNative) interstitial to the interstitial mediation, using a zone id decoded
 * from definedTag at construction for every load. Each loadAd builds a new HyBidInterstitialAd
 * whose anonymous listener forwards load, impression, click and dismiss events to the base class's
 * loader and viewer listeners, always naming this wrapper as the source. The ad field is the
 * shared state: a failed load, a dismissal, reset and selfDestroy all destroy it and set it to
 * null. After that, isLoaded reads false and presentAd reports a presentation error instead of
 * showing.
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
import com.mopub.mobileads.MoPubErrorCode
import java.io.UnsupportedEncodingException
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

internal class PubNativeInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.PUBNATIVE, viewerListener) {

    private var interstitial: HyBidInterstitialAd? = null
    /**
     * Both must hold: HyBid reports it is initialized, and init found a zone value; a tag without
     * one leaves this false.
     */
    override val isInitialized: Boolean get() = HyBid.isInitialized() && zoneId != null
    /**
     * False when no ad exists, including after any internalDestroy.
     */
    override val isLoaded: Boolean get() = interstitial?.isReady ?: false

    /**
     * Declared above init because init logs through it, and property initializers and init blocks
     * run in textual order.
     */
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    /**
     * This null initializer runs before the init block below sets the real value; moving init
     * above this line would let the initializer overwrite it.
     */
    private var zoneId: String? = null

    init {
        logger.verbose("Creating PubNativeInterstitial")
        zoneId = try {
            // Takes the value under key zone from the map decoded from definedTag; a missing key
            // gives null.
            URLHelper.decodeQueryString(definedTag)["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
            null
        }
    }

    override fun loadAd() {
        // Without an activity, nothing is created and no loader callback fires.
        val activity = AdTypeManager.instance?.activity ?: return
        logger.verbose(LOG_LOAD)
        interstitial = HyBidInterstitialAd(activity, zoneId, object : HyBidInterstitialAd.Listener {

                    override fun onInterstitialLoaded() {
                        logger.verbose(LOG_LOADED)
                        adLoaderListener?.onNetworkFinishLoadAd(this@PubNativeInterstitialNetworkAd)
                    }

                    override fun onInterstitialLoadFailed(throwable: Throwable) {
                        logger.verbose("$LOG_FAIL - [errorMsg = ${throwable.localizedMessage}]")
                        // Clears the ad before reporting, so isLoaded is already false when the
                        // loader hears of the failure; every failure is sent as NO_FILL regardless
                        // of the throwable.
                        internalDestroy()

                        val adRequestError = NetworkAdRequestError(
                                NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                                ""
                        )
                        adLoaderListener?.onNetworkFailedLoadAd(
                                this@PubNativeInterstitialNetworkAd,
                                adRequestError
                        )
                    }

                    override fun onInterstitialImpression() {
                        logger.verbose(LOG_SHOWN)
                        adViewerListener?.onNetworkAdOpened(this@PubNativeInterstitialNetworkAd)
                    }

                    override fun onInterstitialDismissed() {
                        logger.verbose(LOG_CLOSE)
                        // The ad is discarded once dismissed, so showing again needs a new loadAd.
                        internalDestroy()

                        adViewerListener?.onNetworkAdClosed(this@PubNativeInterstitialNetworkAd)
                    }

                    override fun onInterstitialClick() {
                        logger.verbose(LOG_CLICK)
                        adViewerListener?.onNetworkAdClicked(this@PubNativeInterstitialNetworkAd)
                    }
                })
        // The assertion holds because the field was assigned just above.
        interstitial!!.load()
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // The run block executes only when interstitial is null, for example after a failed load
        // or a dismissal, and reports AD_ERROR to the viewer listener instead of showing.
        interstitial?.show() ?: run {
            internalDestroy()

            adViewerListener?.onNetworkAdError(
                    this,
                    NetworkAdPresentationError(
                            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                            "Pubnative presentation error"
                    )
            )
        }
    }

    override fun reset() {
        logger.verbose("reset")
        // Only drops the current ad; the next loadAd builds a new one.
        internalDestroy()
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        internalDestroy()
    }

    /**
     *
     * Internal
     *
     */

    private fun toAdRequestError(errorCode: MoPubErrorCode?): NetworkAdRequestError {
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

    private fun internalDestroy() {
        // Nulling after destroy makes repeated calls do nothing further and makes isLoaded read
        // false.
        interstitial?.destroy()
        interstitial = null
    }
}
