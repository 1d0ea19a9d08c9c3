/*
 * Wraps one CriteoInterstitial and registers itself as its listener. Load, show and loaded state
 * go straight to the Criteo object. Its receive and fail callbacks go to the loader listener, and
 * its open, close and click callbacks go to the viewer listener. reset detaches the old object and
 * builds a new one for the next load.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.CriteoInterstitial
import com.criteo.publisher.CriteoInterstitialAdListener
import com.criteo.publisher.model.InterstitialAdUnit
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Criteo interstitial for the ad unit named by the tag's "tag" parameter.
 */
class CriteoInterstitialNetworkAd(level: Int, tag: String, viewerListener: NetworkAdViewerListener) :
    AbstractInterstitialNetworkAd(level, tag, NetworkModel.CRITEO, viewerListener), CriteoInterstitialAdListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    /**
     * Uses the tag's "tag" query parameter as the ad unit id. If the tag has no such parameter,
     * the whole tag is used.
     */
    private val adUnitId: String = URLHelper.decodeQueryString(tag)["tag"] ?: tag
    /**
     * Built at construction, so the first load needs no reset.
     */
    private var interstitial = createAd()

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = interstitial.isAdLoaded

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        interstitial.loadAd()
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        interstitial.show()
    }

    /**
     * The old object's listener is removed first, so late callbacks from it no longer reach this
     * ad.
     */
    override fun reset() {
        selfDestroy()
        interstitial = createAd()
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitial.setCriteoInterstitialAdListener(null)
    }

    private fun createAd() = CriteoInterstitial(InterstitialAdUnit(adUnitId)).apply {
        setCriteoInterstitialAdListener(this@CriteoInterstitialNetworkAd)
    }

    override fun onAdReceived(interstitial: CriteoInterstitial) {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    /**
     * Only ERROR_CODE_NO_FILL maps to NO_FILL. Any other code is OTHER, with the code's name as
     * the message.
     */
    override fun onAdFailedToReceive(code: CriteoErrorCode) {
        logger.verbose(LOG_FAIL, "[code = $code]")
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
            if (code == CriteoErrorCode.ERROR_CODE_NO_FILL) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, code.name))
    }

    override fun onAdOpened() {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }
}
