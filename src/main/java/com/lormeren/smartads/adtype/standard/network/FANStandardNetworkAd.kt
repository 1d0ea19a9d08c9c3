/*
 * Shows Audience Network banners through an AdView and forwards load results and clicks to the
 * base class's listeners. The view is built at construction with the manager's activity, the tag
 * as placement and a size chosen from the screen's inches. Callbacks reach this object only
 * through the listener attached in each loadAd call. reset destroys the current view, clears the
 * loaded flag and builds a new one.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class FANStandardNetworkAd(level: Int,
                           adUnitId: String,
                           viewerListener: NetworkAdViewerListener) :
        AbstractStandardNetworkAd(level,
                adUnitId,
                NetworkModel.AUDIENCE_NETWORK,
                viewerListener),
        AdListener {

    override val isInitialized: Boolean
        get() = true

    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue, this)

    override val isLoaded: Boolean
        get() = _isLoaded

    private var _isLoaded: Boolean = false

    private var adView: AdView

    init {
        logger.verbose("Creating FANStandard")

        // The !! throws if the manager or its activity is null; the activity is looked up twice,
        // once for the view and once for the size.
        adView = createAdView(AdTypeManager.instance?.activity!!,
                definedTag,
                findBetterBannerSize(AdTypeManager.instance?.activity!!))
    }

    override val view: View
        get() = adView

    override val size: RectF
        get() = RectF(adView.left.toFloat(),
                adView.top.toFloat(),
                adView.right.toFloat(),
                adView.bottom.toFloat())

    // -- AdListener Implementation -------------------------------------
    override fun onAdLoaded(ad: Ad) {
        logger.verbose(LOG_LOADED)

        // Set here; reset and onError clear it.
        _isLoaded = true
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onError(ad: Ad, adError: AdError) {
        logger.verbose(LOG_FAIL, "FAN banner error [message = ${adError.errorMessage}]")
        _isLoaded = false

        adLoaderListener?.onNetworkFailedLoadAd(
                this,
                toAdRequestError(adError.errorCode, adError.errorMessage))
    }

    override fun onAdClicked(ad: Ad) {
        // Unlike the AppLovin banner, a click here reports only opened to the viewer.
        logger.verbose(LOG_CLICK)

        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onLoggingImpression(ad: Ad) {
        logger.verbose("onBannerLoggingImpression")

    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)

        // The listener is attached per request through the load config, not at view creation, so
        // callbacks start only after the first loadAd.
        adView.loadAd(adView.buildLoadAdConfig()
                .withAdListener(this)
                .build())
    }

    override fun reset() {
        logger.verbose("reset")

        selfDestroy()
        _isLoaded = false

        // A fresh view means callers must read view again after reset, and the size is recomputed
        // from the current activity.
        adView = createAdView(AdTypeManager.instance?.activity!!,
                definedTag,
                findBetterBannerSize(AdTypeManager.instance?.activity!!))
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")

        adView.destroy()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    //region AdViews
    private fun createAdView(activity: Activity,
                             adUnitId: String,
                             size: AdSize): AdView {

        return AdView(activity, adUnitId, size)
    }

    private fun findBetterBannerSize(activity: Activity): AdSize {
        val displayInches = ScreenMetrics.screenSizeInInches(activity).toInt()

        // This uses the same truncating rule as the AppLovin banner: 9.7 inches gives 9 and height
        // 90, while 6.1 gives 6 and height 50.
        return if (displayInches < 0 || 8 <= displayInches)
            AdSize.BANNER_HEIGHT_90
        else
            AdSize.BANNER_HEIGHT_50
    }

    /**
     * The message defaults to null and then prints as "Error msg: null"; the one caller, onError,
     * passes the SDK's message.
     */
    private fun toAdRequestError(errorCode: Int, message: String? = null): NetworkAdRequestError {
        return when (errorCode) {
            // No fill keeps its kind, with the enum name as the message; every other code becomes
            // OTHER and carries the message text, not the code.
            AdError.NO_FILL_ERROR_CODE ->
                NetworkAdRequestError(
                        NetworkAdRequestErrorType.NO_FILL,
                        NetworkAdRequestErrorType.NO_FILL.toString())
            else ->
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER,
                        "Error msg: $message")
        }
    }
    //endregion
}
