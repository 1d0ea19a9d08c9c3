/*
 * Shows AppLovin banners through an AppLovinAdView and reports load results and clicks to the
 * listeners held by the base class. Construction reads an optional zone from the tag and builds
 * the view, so the manager's activity must exist first. This object is the view's load, display
 * and click listener, so those callbacks set the loaded flag and forward events. loadAd asks the
 * current view for its next ad, reset swaps in a freshly built view, and selfDestroy detaches the
 * listeners before destroying the view.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinErrorCodes
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException

class AppLovinStandardNetworkAd(level: Int,
                                adUnitId: String,
                                viewerListener: NetworkAdViewerListener)
    : AbstractStandardNetworkAd(level, adUnitId, NetworkModel.APPLOVIN, viewerListener),
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

    override val isInitialized: Boolean
        get() = true

    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue, this)

    override val isLoaded: Boolean
        get() = _isLoaded

    private var _isLoaded: Boolean = false

    /**
     * Null when the tag has no zone parameter or cannot be decoded; the view is then created
     * without a zone.
     */
    private var zoneId: String? = null

    private var adView: AppLovinAdView

    init {
        logger.verbose("Creating AppLovinStandard")

        try {
            val queryParams = URLHelper.decodeQueryString(definedTag)

            zoneId = queryParams["zone"] as String?
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        // The !! throws if AdTypeManager.instance or its activity is null, so this object cannot
        // be built before the manager has an activity.
        adView = createAd(zoneId, AdTypeManager.instance?.activity!!, this, this, this)
    }

    override val view: View
        get() = adView

    /**
     * The bounds come from the view's last layout relative to its parent, so they read all zero
     * before the view is laid out.
     */
    override val size: RectF
        get() = RectF(adView.left.toFloat(),
                adView.top.toFloat(),
                adView.right.toFloat(),
                adView.bottom.toFloat())

    // -- AppLovinAdLoadListener Implementation -------------------------------------
    override fun adReceived(appLovinAd: AppLovinAd) {
        logger.verbose(LOG_LOADED)

        // This stays true until a failed load or selfDestroy, which reset also runs, clears it.
        _isLoaded = true

        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [errorCode = $errorCode]")

        _isLoaded = false

        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    // -- AppLovinAdDisplayListener Implementation -------------------------------------
    override fun adDisplayed(ad: AppLovinAd) {
        logger.verbose("onBannerDisplayed")

    }

    override fun adHidden(ad: AppLovinAd) {
        logger.verbose("onBannerHidden")

    }

    // -- AppLovinAdClickListener Implementation -------------------------------------
    override fun adClicked(appLovinAd: AppLovinAd) {
        logger.verbose(LOG_CLICK)

        // A single click is reported to the viewer as opened, clicked and closed, one after
        // another in that order.
        adViewerListener?.onNetworkAdOpened(this)
        adViewerListener?.onNetworkAdClicked(this)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)

        adView.loadNextAd()
    }

    override fun pause() {
        adView.pause()
    }

    override fun resume() {
        adView.resume()
    }

    override fun reset() {
        logger.verbose("reset")

        // The old view is destroyed and replaced with one built from the same zone and listeners,
        // so anyone holding the view returned earlier must read view again.
        selfDestroy()

        adView = createAd(zoneId, AdTypeManager.instance?.activity!!, this, this, this)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")

        _isLoaded = false

        // The listeners are cleared before destroy, so the destroyed view no longer points back at
        // this object.
        adView.run {
            setAdClickListener(null)
            setAdDisplayListener(null)
            setAdLoadListener(null)

            destroy()
        }
    }

    //region AdViews
    private fun createAd(zoneId: String?,
                         activity: Activity,
                         loadListener: AppLovinAdLoadListener,
                         displayListener: AppLovinAdDisplayListener,
                         clickListener: AppLovinAdClickListener): AppLovinAdView {
        // A zone-specific view is built when a zone was parsed; otherwise the constructor takes
        // only the size and the activity.
        val adView: AppLovinAdView =
                if (zoneId != null) {
                    AppLovinAdView(findBetterAdSize(activity), zoneId, activity)
                } else {
                    AppLovinAdView(findBetterAdSize(activity), activity)
                }

        adView.run {
            setAdLoadListener(loadListener)
            setAdDisplayListener(displayListener)
            setAdClickListener(clickListener)
        }

        return adView
    }

    private fun findBetterAdSize(activity: Activity): AppLovinAdSize {
        val displayInches = ScreenMetrics.screenSizeInInches(activity).toInt()

        // The screen size is truncated to whole inches before the comparison: 7.9 gives 7 and
        // BANNER, 8.3 gives 8 and LEADER, and a negative result also picks LEADER, while -0.5
        // truncates to 0 and picks BANNER.
        return if (displayInches < 0 || 8 <= displayInches)
            AppLovinAdSize.LEADER
        else
            AppLovinAdSize.BANNER
    }

    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        return when (errorCode) {
            // Only NO_FILL keeps its kind; any other code becomes OTHER with the code in the
            // message, so code 5 gives "Error code: 5".
            AppLovinErrorCodes.NO_FILL ->
                NetworkAdRequestError(
                        NetworkAdRequestErrorType.NO_FILL,
                        NetworkAdRequestErrorType.NO_FILL.toString())
            else ->
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER,
                        "Error code: $errorCode")
        }
    }
    //endregion
}
