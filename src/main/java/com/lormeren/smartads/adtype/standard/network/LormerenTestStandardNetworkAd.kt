/*
 * Wraps the test standard-banner SDK object as one mediated standard ad. It reads the SDK's
 * behaviour settings from the config map once, at construction. Each loadAd builds a new SDK
 * object with this class as its listener, and the SDK's callbacks then drive the result. A loaded
 * banner is moved into a FrameLayout container made at construction and returned by view; the
 * loader listener is told of load success or failure, and the viewer listener of clicks, closes
 * and presentation errors. Construction and loadAd both need AdTypeManager.instance.activity to be
 * set, or the !! throws a NullPointerException.
 */
package com.lormeren.smartads.adtype.standard.network

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import com.lormeren.gazeustestad.sdk.LormerenTestAdStandard
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class LormerenTestStandardNetworkAd(
    level: Int,
    adUnitId: String,
    val config: Map<String, String>,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(
    level,
    adUnitId,
    NetworkModel.LORMEREN_TEST,
    viewerListener
), LormerenTestAdStandard.StandardLormerenTestAdListener {

    /**
     * Always true: this network has no separate initialization step.
     */
    override val isInitialized: Boolean get() {
        return true
    }

    /**
     * Null until the first loadAd; each loadAd replaces it with a new instance.
     */
    private var lormerenAd: LormerenTestAdStandard? = null
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * A missing key falls back to the value after ?:. toBoolean gives false for any text other
     * than "true" (case ignored). A non-numeric value for an Int or Long setting makes
     * toInt/toLong throw NumberFormatException while the object is being built.
     */
    private val forceCache = config["cached"]?.toBoolean() ?: false
    private val loadDelay = config["loadDelay"]?.toLong() ?: 1L
    private val expirationTime = config["expirationTime"]?.toLong() ?: 1800L
    private val loadSuccessProbability = config["loadSuccessProbability"]?.toInt() ?: 100
    private val loadCallbackShouldBeFired = config["loadCallbackShouldBeFired"]?.toBoolean() ?: true
    private val dismissCallbackProbability = config["dismissCallbackProbability"]?.toInt() ?: 100
    private val presentationSuccessProbability =
        config["presentationSuccessProbability"]?.toInt() ?: 100
    private val presentationCallbackShouldBeFired =
        config["presentationCallbackShouldBeFired"]?.toBoolean() ?: true
    private val skipLoad = config["skipLoad"]?.toInt() ?: 0

    init {
        logger.verbose("Creating LormerenStandard")
    }

    /**
     * Built after the init block, in declaration order; createView needs the activity to exist
     * already.
     */
    private val parentView: View = createView()

    override val isLoaded: Boolean get() {
        // A null lormerenAd makes both comparisons fail, so the result is false; otherwise the ad
        // must report loaded and not expired.
        return lormerenAd?.isLoaded() == true && lormerenAd?.isExpired() == false
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        val activity = AdTypeManager.instance?.activity!!
        // The settings are passed in the order the SDK constructor takes them, with definedTag as
        // the tag and this as the listener, so the SDK's callbacks arrive in the on* methods
        // below.
        lormerenAd = LormerenTestAdStandard(
            activity,
            definedTag,
            loadDelay,
            expirationTime,
            dismissCallbackProbability,
            loadSuccessProbability,
            loadCallbackShouldBeFired,
            presentationSuccessProbability,
            presentationCallbackShouldBeFired,
            skipLoad,
            forceCache,
            this
        )
        lormerenAd?.load()
        if (lormerenAd == null) {
            adLoaderListener?.onNetworkFailedLoadAd(
                this,
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    "Could not instantiate LormerenStandard when trying to load"
                )
            )
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is cleared before destroy so the SDK object no longer holds this ad as its
        // callback target.
        lormerenAd?.setListener(null)
        lormerenAd?.destroy()
        (parentView as? ViewGroup)?.removeAllViews()
    }

    override val view: View get() {
        return parentView
    }

    /**
     * Always an empty rectangle of zeros; no banner bounds are reported.
     */
    override val size: RectF get() {
        return RectF()
    }

    /**
     * Same as selfDestroy. The container is kept, so a later loadAd can fill it again.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    /**
     * If the banner is already a child of parentView, this is a repeated callback and returns
     * without notifying again. If the banner has another parent, it is detached first, because
     * Android throws IllegalStateException when adding a view that already has a parent.
     */
    override fun onAdLoaded(banner: View) {
        val viewParent = banner.parent
        if (viewParent != null) {
            // A parent that is not a ViewGroup would throw ClassCastException here.
            val viewGroup = viewParent as ViewGroup
            if (viewParent == this.parentView) {
                logger.warn(
                    LOG_LOADED,
                    "Banner loaded already added to the parentView. Duplicated onBannerLoaded. Returning..."
                )
                return
            } else {
                logger.warn(
                    LOG_LOADED,
                    "Banner loaded already has a parent. Removing it... [parent = ${banner.parent}]"
                )
                viewGroup.removeView(banner)
            }
        }

        (parentView as? FrameLayout)?.let {
            // createView always returns a FrameLayout, so this branch runs for every banner that
            // reaches this point.
            it.addView(banner)
            // requestedNetwork is computed before StandardMediationInfo is reset, and the loader
            // is notified last, once the banner is in the container.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            StandardMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } ?: adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Unexpected behavior of MoPubStandardNetworkAd parentView."
            )
        )
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
        // The destroyed object stays referenced until the next loadAd replaces it.
        lormerenAd?.destroy()
        // Every error code maps to OTHER; the code is kept only in the message.
        adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Lormeren Standard Ad Error: $errorCode"
            )
        )
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
        // A click is reported to the viewer as the ad being opened; onAdOpened itself only logs.
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdOpened() {
        logger.verbose("onBannerOpened")
    }

    override fun onAdClosed() {
        logger.verbose("onBannerClosed")
        adViewerListener?.onNetworkAdClosed(this)
    }

    /**
     * Failures at presentation go to the viewer listener, not the loader, since loading has
     * already finished.
     */
    override fun onAdFailedToPresent() {
        logger.error(LOG_FAIL, "Presentation error")
        adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                "Lormeren test ad presentation error"
            )
        )
    }

    private fun createView(): View {
        val activity = AdTypeManager.instance?.activity!!
        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            )
        }
    }
}
