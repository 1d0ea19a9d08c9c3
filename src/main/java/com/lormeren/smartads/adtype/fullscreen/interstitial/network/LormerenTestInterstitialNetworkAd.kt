/*
 * Builds a LormerenTestAdInterstitial whose load delay, expiry, success probabilities, callback
 * firing, skip count and caching come from config strings. It also adapts that ad to
 * AbstractInterstitialNetworkAd. The test ad calls back through the listener interface this class
 * implements. Each callback is logged and forwarded to adLoaderListener or adViewerListener.
 * Showing needs an activity from AdTypeManager, and reset destroys the underlying ad.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.gazeustestad.sdk.LormerenTestAdInterstitial
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Interstitial backed by LormerenTestAdInterstitial. Its load, expiry and callback behaviour comes
 * from string entries in config.
 */
class LormerenTestInterstitialNetworkAd(level: Int,
                                      val placement: String,
                                      val config: Map<String, String>,
                                      viewerListener: NetworkAdViewerListener,
                                      logger: NetworkAdLogger? = null) :
    AbstractInterstitialNetworkAd(level, placement, NetworkModel.LORMEREN_TEST, viewerListener),
    LormerenTestAdInterstitial.InterstitialLormerenTestAdListener {

    /**
     * An injected logger is used when given; otherwise one is created for this instance.
     */
    private val logger: NetworkAdLogger = logger ?: NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * Assigned once in init and never replaced, so every method and reset act on the same test ad.
     */
    private val interstitialLormerenAd: LormerenTestAdInterstitial

    init {
        // A missing key falls back to its default. Kotlin's String.toBoolean is true only for
        // "true" in any case, so "yes" reads as false. toLong and toInt throw
        // NumberFormatException on text such as "3s", and that escapes the constructor. For
        // example, {"loadDelay": "5"} gives loadDelay 5, expirationTime 1800, and 100 for every
        // probability.
        val cached = config["cached"]?.toBoolean() ?: false
        val loadDelay = config["loadDelay"]?.toLong() ?: 1L
        val expirationTime = config["expirationTime"]?.toLong() ?: 1800L
        val loadSuccessProbability = config["loadSuccessProbability"]?.toInt() ?: 100
        val loadCallbackShouldBeFired = config["loadCallbackShouldBeFired"]?.toBoolean() ?: true
        val dismissCallbackProbability = config["dismissCallbackProbability"]?.toInt() ?: 100
        val presentationSuccessProbability = config["presentationSuccessProbability"]?.toInt() ?: 100
        val presentationCallbackShouldBeFired = config["presentationCallbackShouldBeFired"]?.toBoolean() ?: true
        val skipLoad = config["skipLoad"]?.toInt() ?: 0
        // The arguments are positional and must follow LormerenTestAdInterstitial's parameter
        // order. That order is not the order in which they are read above; for example,
        // dismissCallbackProbability comes before loadSuccessProbability.
        interstitialLormerenAd = LormerenTestAdInterstitial(
            placement,
            loadDelay,
            expirationTime,
            dismissCallbackProbability,
            loadSuccessProbability,
            loadCallbackShouldBeFired,
            presentationSuccessProbability,
            presentationCallbackShouldBeFired,
            skipLoad,
            cached,
            this)
    }

    /* NetworkAd Overridden Public Methods */
    override val isLoaded: Boolean get() {
        // A loaded ad whose expiration time has passed counts as not loaded.
        return interstitialLormerenAd.isLoaded && !interstitialLormerenAd.isExpired
    }

    override fun loadAd() {
        logger.verbose("loadAd")
        interstitialLormerenAd.load()
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // When AdTypeManager.instance or its activity is null, nothing is shown and no callback
        // fires. The viewer listener then gets neither an open nor an error from this call.
        AdTypeManager.instance?.activity?.let { activity ->
            interstitialLormerenAd.show(activity)
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitialLormerenAd.destroy()
    }

    /**
     * No setup is needed, so the ad reports initialized from construction onward.
     */
    override val isInitialized: Boolean get() {
        return true
    }

    /* InterstitialLormerenTestAd Callbacks */
    override fun onAdLoaded() {
        logger.verbose(LOG_LOADED)
        this.adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    /**
     * errorCode is dropped; every load failure is reported as OTHER with a fixed message.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
        logger.verbose(LOG_FAIL)
        this.adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "NETWORK TEST ERROR"
            )
        )
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
        this.adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdOpened() {
        logger.verbose(LOG_SHOWN)
        this.adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose(LOG_CLOSE)
        this.adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdFailedToPresent() {
        logger.verbose(LOG_FAIL)
        this.adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                "Falha ao apresentar o lormeren teste"
            )
        )
    }

    /**
     * reset is the same as selfDestroy, applied to the single test ad created in init.
     */
    override fun reset() {
        this.selfDestroy()
    }
}
