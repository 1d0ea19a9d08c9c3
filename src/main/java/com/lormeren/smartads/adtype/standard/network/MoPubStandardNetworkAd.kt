/*
 * Adapts a MoPub banner view to the standard-ad mediation contract. Each loadAd creates a new
 * MoPubView that uses definedTag as its ad unit id and this class as its BannerAdListener; the SDK
 * callbacks then set isAdReady and notify the loader. On load, the banner is moved into a
 * FrameLayout container made at construction, and the requested network and tag are recorded
 * before StandardMediationInfo is reset. A failure clears the flag, destroys the view and turns
 * the MoPubErrorCode into a NetworkAdRequestError. selfDestroy, which reset also uses, hides,
 * unhooks, destroys and detaches the current view.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubStandardNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(
    level,
    adUnitId,
    NetworkModel.MOPUB,
    viewerListener
), MoPubView.BannerAdListener {

    /**
     * Always true; no SDK initialization is tracked here.
     */
    override val isInitialized: Boolean get() {
        return true
    }

    /**
     * Replaced by a fresh view on every loadAd.
     */
    private var moPubView: MoPubView? = null
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)

    init {
        logger.verbose("Creating MoPubStandard")
    }

    /**
     * Throws a NullPointerException via !! if no activity is available at construction.
     */
    private val parentView: View = createFrameView(AdTypeManager.instance?.activity!!)
    private var isAdReady = false

    override val view: View get() = parentView

    /**
     * The view's last laid-out position inside its parent, in pixels. For example, a 320x50 banner
     * at the container's origin gives (0, 0, 320, 50). All values are zero before layout or when
     * no view exists.
     */
    override val size: RectF get() {
        return moPubView?.let {
            RectF(
                it.left.toFloat(),
                it.top.toFloat(),
                it.right.toFloat(),
                it.bottom.toFloat()
            )
        } ?: RectF()
    }

    /**
     * Becomes true on onBannerLoaded. It is set back to false on selfDestroy and on onBannerFailed.
     */
    override val isLoaded: Boolean get() = isAdReady

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        moPubView =
            createAdView(AdTypeManager.instance?.activity!!, definedTag, this)
        // The request starts here; its outcome comes back through onBannerLoaded or
        // onBannerFailed.
        moPubView?.loadAd() ?: adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Could not instantiate MoPubStandard when trying to load"
            )
        )
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The flag is cleared first so isLoaded turns false at once.
        isAdReady = false
        // The view is hidden and its listener removed before destroy, so this ad is no longer its
        // callback target.
        moPubView?.visibility = GONE
        moPubView?.setBannerAdListener(null)
        moPubView?.destroy()

        (parentView as? ViewGroup)?.let {
            it.removeView(moPubView)
        }
    }

    override fun onBannerLoaded(banner: MoPubView) {
        // Hash codes are logged to show whether the callback's banner is the current moPubView.
        logger.verbose(LOG_LOADED, "moPubView:${moPubView?.hashCode()}; banner${banner.hashCode()}")
        // Set before the duplicate check, so a repeated callback still leaves isLoaded true.
        isAdReady = true

        val viewParent = banner.parent
        if (viewParent != null) {
            val viewGroup = viewParent as ViewGroup
            // Already in our container means a repeated callback: return without notifying the
            // loader again.
            if (viewParent == this.parentView) {
                logger.warn(
                    LOG_LOADED,
                    "Banner loaded already added to the view. Duplicated onBannerLoaded. Returning..."
                )
                return
            } else {
                logger.warn(
                    LOG_LOADED,
                    "Banner loaded already has a parent. Removing it... [parent = ${banner.parent}]"
                )
                // Android refuses to add a view that still has a parent, so the banner is detached
                // first.
                viewGroup.removeView(banner)
            }
        }

        (parentView as? FrameLayout)?.let {
            it.addView(banner)
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            // Unlike the test network, this also records requestedTag.
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } ?: adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Unexpected behavior of MoPubStandardNetworkAd view."
            )
        )
    }

    override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
        logger.verbose(
            LOG_FAIL,
            "[error message = $errorCode]  - moPubView:${moPubView?.hashCode()}; banner${banner.hashCode()}"
        )
        isAdReady = false
        // The reference is kept until the next loadAd; isLoaded already reads false.
        moPubView?.destroy()
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    override fun onBannerClicked(banner: MoPubView) {
        logger.verbose(LOG_CLICK)
        // A click is reported to the viewer as the ad being opened.
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onBannerExpanded(banner: MoPubView) {
        // Expand and collapse events are only logged and not forwarded.
        logger.verbose(LOG_EXPANDED)
    }

    override fun onBannerCollapsed(banner: MoPubView) {
        logger.verbose(LOG_COLLAPSED)
    }

    private fun createFrameView(activity: Activity): View {
        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }

    /**
     * apply sets the ad unit id and the listener before loadAd is called on the view.
     */
    private fun createAdView(
        activity: Activity,
        tag: String,
        listener: MoPubView.BannerAdListener
    ): MoPubView =
        MoPubView(activity).apply {
            adUnitId = tag
            bannerAdListener = listener
        }

    /**
     * Only NO_FILL keeps a type of its own. Every other code becomes OTHER, with the code's
     * toString() text as the message.
     */
    private fun toAdRequestError(errorCode: MoPubErrorCode): NetworkAdRequestError =
        when (errorCode) {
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
