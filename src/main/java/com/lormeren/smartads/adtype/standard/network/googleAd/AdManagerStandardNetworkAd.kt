/*
 * Shows a Google Ad Manager banner through a PublisherAdView and reports its lifecycle to the
 * mediation layer. The constructor picks a banner size from the screen diagonal and builds the
 * view. loadAd requests an ad, and the inner ListenerAdapter turns SDK callbacks into loader and
 * viewer listener calls and sets the flag that isLoaded exposes. reset tears the view down and
 * builds a fresh one with the same size, so loadAd is needed again after each reset.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.adtype.standard.network.AbstractStandardNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView

class AdManagerStandardNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, NetworkModel.AD_MANAGER, viewerListener) {

    /**
     * Becomes true only in onAdLoaded and goes back to false only in reset; a failed load leaves
     * it unchanged.
     */
    private var isAdReady = false
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    private val adSize: AdSize
    private var ad: PublisherAdView

    override val view: View
        get() = ad
    /**
     * Anchored at the view's current left and top and extended by the chosen size's nominal width
     * and height. With AdSize.BANNER (320 by 50) and the view at (0, 100), this gives (0, 100,
     * 320, 150).
     */
    override val size: RectF
        get() = RectF(
            ad.left.toFloat(),
            ad.top.toFloat(),
            (ad.left + adSize.width).toFloat(),
            (ad.top + adSize.height).toFloat()
        )
    override val isLoaded: Boolean
        get() = isAdReady

    init {
        logger.verbose("Creating AdManagerStandardNetworkAd")

        // Both lines use !! on the manager instance and its activity, so building this ad before
        // an activity is set throws NullPointerException. The size is computed once here and
        // reused by reset.
        adSize = findBetterBannerSize(AdTypeManager.instance?.activity!!)
        ad = createAd(AdTypeManager.instance?.activity!!, definedTag, adSize, ListenerAdapter())
    }

    override fun loadAd() {
        logger.verbose("loadAd")
        ad.loadAd(GoogleAdsNetworkAdUtils.createPublisherAdRequest())
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        // The old view's listener is cleared and the view destroyed before the replacement is
        // built, so late callbacks from it can no longer change isAdReady or notify listeners.
        selfDestroy()
        isAdReady = false
        ad = createAd(AdTypeManager.instance?.activity!!, definedTag, adSize, ListenerAdapter())
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        ad.adListener = null
        ad.destroy()
    }

    private fun createAd(
        activity: Activity,
        tag: String,
        adSize: AdSize,
        listener: AdListener
    ): PublisherAdView {
        // Each new view starts GONE, so it takes no layout space until made visible, and it is
        // given the single fixed size.
        return PublisherAdView(activity).apply {
            adUnitId = tag
            setAdSizes(adSize)
            visibility = View.GONE
            adListener = listener
        }
    }

    private fun findBetterBannerSize(activity: Activity): AdSize {
        // toInt truncates, so a 6.9-inch screen counts as 6 and gets BANNER, 7.5 counts as 7 and
        // gets FULL_BANNER, and 8 or more gets LEADERBOARD.
        val inches = ScreenMetrics.screenSizeInInches(activity).toInt()

        // Pick the banner size by the screen diagonal in whole inches
        return if (inches in 0..6) {
            AdSize.BANNER
        } else if (inches in 7..7) {
            AdSize.FULL_BANNER
        } else {
            AdSize.LEADERBOARD
        }
    }

    override val isInitialized = true

    private inner class ListenerAdapter : AdListener() {
        /**
         * Mediation bookkeeping and the ready flag are updated before the loader listener is told.
         * A listener that checks isLoaded or the requested network and tag therefore already sees
         * the new values.
         */
        override fun onAdLoaded() {
            logger.verbose("onAdLoaded")
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            isAdReady = true

            adLoaderListener?.onNetworkFinishLoadAd(this@AdManagerStandardNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose("onAdFailedToLoad - [errorCode = $errorCode]")
            adLoaderListener?.onNetworkFailedLoadAd(
                this@AdManagerStandardNetworkAd,
                toAdRequestError(errorCode)
            )
        }

        override fun onAdOpened() {
            logger.verbose("onAdOpened")
            adViewerListener?.onNetworkAdOpened(this@AdManagerStandardNetworkAd)
        }

        override fun onAdLeftApplication() {
            logger.verbose("onAdLeftApplication")
            adViewerListener?.onNetworkAdClicked(this@AdManagerStandardNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose("onAdClosed")
            adViewerListener?.onNetworkAdClosed(this@AdManagerStandardNetworkAd)
        }

        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }

        override fun onAdClicked() {
            logger.verbose("onAdClicked")
            adViewerListener?.onNetworkAdOpened(this@AdManagerStandardNetworkAd)
        }

        /**
         * Codes 0 to 2 become OTHER with a fixed message and 3 becomes NO_FILL. Any other code
         * throws IllegalArgumentException from inside the failure callback instead of notifying
         * the loader listener.
         */
        private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
            return when (errorCode) {
                0 -> {
                    NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        "Error code internal error"
                    )
                }
                1 -> {
                    NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        "Error code invalid request"
                    )
                }
                2 -> {
                    NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        "Error code network error"
                    )
                }
                3 -> {
                    NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.name
                    )
                }
                else -> throw java.lang.IllegalArgumentException(
                    String.format(
                        "Could not parse errorCode: %s",
                        errorCode
                    )
                )
            }
        }
    }
}
