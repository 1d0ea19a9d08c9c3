/*
 * Presents an interstitial ad from one network as a rewarded ad. The constructor builds the inner
 * interstitial for definedNetwork and registers this object as both its loader listener and its
 * viewer listener. Every load and viewer callback therefore comes back here and is re-sent with
 * this wrapper as the source. Load, present, pause and resume are passed straight to the inner ad,
 * and reset destroys it and builds a fresh one. A reward is inferred from the ad having opened:
 * the close that follows is reported as a reward instead of a close.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.AppLovinInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.FANInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.LormerenTestInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.MoPubInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.UnityAdsInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdManagerInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdMobInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdxInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class RewardedInterstitialAdapterNetworkAd(
        level: Int,
        adUnitId: String,
        definedAdNetwork: NetworkModel,
        val config: Map<String, String> = mapOf(),
        adFormat: RewardedTypeModel,
        rewardedViewerListener: RewardNetworkAdViewerListener
) : AbstractRewardedVideoNetworkAd(level, adUnitId, definedAdNetwork, rewardedViewerListener),
    NetworkAdLoaderListener, NetworkAdViewerListener {

    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.REWARDED.logValue, this)

    override var rewardedType: RewardedTypeModel = adFormat
    /**
     * Always true, so readiness is judged only through isLoaded, which asks the inner
     * interstitial.
     */
    override val isInitialized: Boolean
        get() = true

    /**
     * Set when the inner ad opens and cleared on every close; it decides whether that close
     * becomes a reward event.
     */
    private var hasVideoPlayed: Boolean = false

    /**
     * Guards updateMediationInfo so that it runs once per loadAd call, even if the inner ad
     * reports several finished loads.
     */
    private var hasMediationInfoConfigured: Boolean = false

    /**
     * Replaced in reset; the previous instance is destroyed and its loader listener cleared before
     * the new one is assigned.
     */
    private var interstitialAdapted: NetworkAd

    init {
        logger.verbose("Creating RewardedInterstitialAdapterNetworkAd")
        interstitialAdapted = createNetworkAd(level, adUnitId, config, this)
    }

    private fun createNetworkAd(
            level: Int,
            adUnitId: String,
            config: Map<String, String>,
            listener: NetworkAdLoaderListener
    ): NetworkAd {
        // The concrete constructors receive this wrapper as their viewer listener, and the loader
        // listener is attached here afterwards, so both callback paths lead back to this object.
        return retrieveNetworkAd(level, adUnitId, config).apply {
            adLoaderListener = listener
        }
    }

    private fun retrieveNetworkAd(level: Int, adUnitId: String, config: Map<String, String>): NetworkAd {
        return when (definedNetwork) {
            NetworkModel.APPLOVIN -> AppLovinInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.AD_MANAGER -> AdManagerInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.UNITY_ADS -> UnityAdsInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.MOPUB -> MoPubInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.ADMOB -> AdMobInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.ADX -> AdxInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.AUDIENCE_NETWORK -> FANInterstitialNetworkAd(level, adUnitId, this)

            // Only LORMEREN_TEST gets the config map; the other networks ignore it.
            NetworkModel.LORMEREN_TEST -> LormerenTestInterstitialNetworkAd(level, adUnitId, config, this)

            // IronSource, AdColony and Vungle throw here, like any network not listed. Because
            // this runs from the constructor, the exception escapes to whoever builds the wrapper,
            // such as RewardedNetworkFactory.
            NetworkModel.IRON_SOURCE,
            NetworkModel.AD_COLONY,
            NetworkModel.VUNGLE ->
                throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL)

            else ->
                throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL)
        }
    }

    override val isLoaded: Boolean
        get() = interstitialAdapted.isLoaded

    override fun loadAd() {
        logger.verbose("loadAd")

        // Failing early stops a load from starting when its result would have nowhere to go, since
        // every load callback is forwarded through adLoaderListener.
        if (adLoaderListener == null) {
            logger.error("No listener configured")
            throw UnsupportedOperationException("No loader listener configured.")
        }

        // Cleared so that the first finished load after this request refreshes the mediation info
        // again.
        hasMediationInfoConfigured = false
        interstitialAdapted.loadAd()
    }

    override fun presentAd() {
        logger.verbose("presentAd")

        interstitialAdapted.presentAd()
    }

    override fun pause() {
        logger.verbose("pause")

        interstitialAdapted.pause()
    }

    override fun resume() {
        logger.verbose("resume")

        interstitialAdapted.resume()
    }

    override fun reset() {
        logger.verbose("reset")

        selfDestroy()
        // Rebuilds from the base class's level and definedTag with the same config, so the same
        // definedNetwork chooses the new inner ad.
        interstitialAdapted = createNetworkAd(level, definedTag, config, this)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")

        interstitialAdapted.selfDestroy()
        // Detaching the listener stops late load callbacks from the destroyed ad reaching this
        // wrapper; its viewer listener is left as it was.
        interstitialAdapted.adLoaderListener = null
    }


    /**
     * Ad loader
     */

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        logger.verbose("onNetworkFinishLoadAd")

        // If updateMediationInfo throws, the outer listener is never told that the load finished,
        // because the exception is only logged.
        try {
            updateMediationInfo()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } catch (ex: Exception) {
            logger.error("Error loading ad - [errorMsg = ${ex.message}]")
        }
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        logger.verbose("onAdFailedToLoad - [Error code = ${error.type}] [ErrorMsg = ${error.msg}]")

        try {
            adLoaderListener?.onNetworkFailedLoadAd(this, error)
        } catch (ex: Exception) {
            logger.error("Error handling onAdFailedToLoad - [errorMsg = ${ex.message}]")
        }
    }

    /**
     * Ad viewer
     */

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("onAdOpened")

        adViewerListener?.onNetworkAdOpened(this)

        // Set on open, not on a completed view, so any showing that opens and then closes is
        // reported as rewarded.
        hasVideoPlayed = true
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("onAdClosed")

        if (!hasVideoPlayed) {
            adViewerListener?.onNetworkAdClosed(this)
        } else {
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        }

        hasVideoPlayed = false
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.verbose("onAdLeftApplication")

        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError")

        adViewerListener?.onNetworkAdError(this, error)
    }

    /**
     * Runs the first time a load finishes after loadAd. It records the requested network derived
     * from definedNetwork and resets the shared RewardedMediationInfo state; later finishes within
     * the same load skip it.
     */
    private fun updateMediationInfo() {
        if (!hasMediationInfoConfigured) {
            hasMediationInfoConfigured = true

            requestedNetwork = MediationHelper.getRewardedRequestedNetwork(definedNetwork)

            logger.verbose("Updating mediation info")

            RewardedMediationInfo.reset()
        }
    }
}
