/*
 * Adapts a Criteo banner view to the standard network-ad contract. createAd builds the view for
 * the resolved ad unit, with a size picked from the screen diagonal at that moment, and registers
 * this object as its listener. onAdReceived sets isAdReady and notifies the loader. reset destroys
 * the view, clears the flag and builds a fresh view, and only that clears the flag. Failures go to
 * the loader, and clicks go to the viewer as opens.
 */
package com.lormeren.smartads.adtype.standard.network

import android.graphics.RectF
import android.view.View
import com.criteo.publisher.CriteoBannerAdListener
import com.criteo.publisher.CriteoBannerView
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Criteo banner for the ad unit named by the tag's "tag" parameter, sized as at the SDK's setup:
 * 728x90 on screens of 8 inches or more (or of unknown size), else 320x50.
 */
class CriteoStandardNetworkAd(level: Int, tag: String, viewerListener: NetworkAdViewerListener) :
    AbstractStandardNetworkAd(level, tag, NetworkModel.CRITEO, viewerListener), CriteoBannerAdListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * Given "tag=banner1&x=2" this is "banner1". A plain tag decodes to a key with an empty value,
     * so the whole tag is used.
     */
    private val adUnitId: String = URLHelper.decodeQueryString(tag)["tag"] ?: tag
    /**
     * This must stay below adUnitId, because initializers run in order and createAd reads
     * adUnitId.
     */
    private var adView = createAd()
    private var isAdReady = false

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = isAdReady

    override val view: View
        get() = adView

    override val size: RectF
        get() = RectF(adView.left.toFloat(), adView.top.toFloat(), adView.right.toFloat(), adView.bottom.toFloat())

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        adView.loadAd()
    }

    override fun reset() {
        selfDestroy()
        // Cleared so the fresh, unloaded view is not reported as loaded.
        isAdReady = false
        adView = createAd()
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        adView.destroy()
    }

    private fun createAd(): CriteoBannerView {
        // The !! throws if AdTypeManager holds no activity.
        val activity = AdTypeManager.instance?.activity!!
        // toInt truncates, so 7.9 inches becomes 7. The unknown value -1 stays negative.
        val inches = ScreenMetrics.screenSizeInInches(activity).toInt()
        // A 10.1-inch tablet gives 10 and 728x90. A 6.3-inch phone gives 6 and 320x50. An unknown
        // size (-1) gives 728x90.
        val adSize = if (inches < 0 || 8 <= inches) AdSize(728, 90) else AdSize(320, 50)
        return CriteoBannerView(activity, BannerAdUnit(adUnitId, adSize)).apply {
            setCriteoBannerAdListener(this@CriteoStandardNetworkAd)
        }
    }

    override fun onAdReceived(view: View) {
        logger.verbose(LOG_LOADED)
        isAdReady = true
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToReceive(code: CriteoErrorCode) {
        logger.verbose(LOG_FAIL, "[code = $code]")
        // Only ERROR_CODE_NO_FILL maps to NO_FILL. Other codes map to OTHER, with the enum name as
        // the message.
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
            if (code == CriteoErrorCode.ERROR_CODE_NO_FILL) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, code.name))
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
        // A click is reported to the viewer as the ad opening.
        adViewerListener?.onNetworkAdOpened(this)
    }
}
