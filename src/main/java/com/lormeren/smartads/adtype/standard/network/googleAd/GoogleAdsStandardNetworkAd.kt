/*
 * Adapts a Google Mobile Ads AdView to the standard network-ad contract. The class is open, and
 * the network comes in as a parameter. The banner size is chosen once per instance from the screen
 * diagonal. Every view that createAd builds uses that size, takes the tag as its ad unit, starts
 * hidden and gets its own ListenerAdapter. On a successful load the adapter records the requested
 * network and tag through MediationHelper, resets StandardMediationInfo, marks the ad ready and
 * tells the loader. reset destroys the view and builds a new one, and pause and resume go straight
 * to the AdView.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import android.graphics.RectF
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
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

/**
 * Standard banner backed by a Google Mobile Ads AdView, as AdManagerStandardNetworkAd is for Ad
 * Manager: the ad unit is the whole tag and the size follows the screen diagonal.
 */
open class GoogleAdsStandardNetworkAd(
    level: Int,
    adUnitId: String,
    network: NetworkModel,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, network, viewerListener) {

    private var isAdReady = false
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * This must be declared above ad, because initializers run in order and createAd reads adSize.
     * reset reuses the same value.
     */
    private val adSize: AdSize = findBetterBannerSize()
    /**
     * The !! in createAd throws if AdTypeManager has no activity at construction.
     */
    private var ad: AdView = createAd()

    override val view: View
        get() = ad

    /**
     * These are the view's layout bounds in its parent, in pixels. They are zero until layout.
     */
    override val size: RectF
        get() = RectF(ad.left.toFloat(), ad.top.toFloat(), ad.right.toFloat(), ad.bottom.toFloat())

    override val isLoaded: Boolean
        get() = isAdReady

    override val isInitialized: Boolean
        get() = true

    override fun loadAd() {
        logger.verbose("loadAd")
        // Each load uses a fresh request from GoogleAdsNetworkAdUtils.
        ad.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        // Cleared before the rebuild so the new, unloaded view is not reported as loaded.
        isAdReady = false
        ad = createAd()
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // ListenerAdapter is an inner class holding this object, so detaching it cuts the old
        // view's link to this instance.
        ad.adListener = null
        ad.destroy()
    }

    private fun createAd() = AdView(AdTypeManager.instance?.activity!!).apply {
        adUnitId = definedTag
        setAdSize(adSize)
        // The view starts GONE, and nothing in this class makes it visible.
        visibility = View.GONE
        adListener = ListenerAdapter()
    }

    private fun findBetterBannerSize(): AdSize {
        // toInt truncates, so 6.9 becomes 6. Unknown density yields -1.
        val inches = ScreenMetrics.screenSizeInInches(AdTypeManager.instance?.activity!!).toInt()
        // 6 and below give BANNER, 7 gives FULL_BANNER, and 8 and up give LEADERBOARD. An unknown
        // size (-1) falls to else and also gives LEADERBOARD.
        return when (inches) {
            in 0..6 -> AdSize.BANNER
            7 -> AdSize.FULL_BANNER
            else -> AdSize.LEADERBOARD
        }
    }

    private inner class ListenerAdapter : AdListener() {
        override fun onAdLoaded() {
            logger.verbose("onAdLoaded")
            // The requested network and tag are updated only on a successful load, mapped from the
            // defined ones.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            isAdReady = true
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose("onAdFailedToLoad - [errorCode = $errorCode]")
            // Code 3 maps to NO_FILL and any other to OTHER, e.g. "Error code: 2".
            adLoaderListener?.onNetworkFailedLoadAd(this@GoogleAdsStandardNetworkAd, NetworkAdRequestError(
                if (errorCode == 3) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
                else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode"))
        }

        override fun onAdLeftApplication() {
            // Leaving the app counts as a click, while onAdClicked below counts as an open.
            adViewerListener?.onNetworkAdClicked(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdClosed() {
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdClicked() {
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }
    }
}
