/*
 * Routes ironSource demand-only interstitial and rewarded video callbacks to listeners registered
 * per instance id. As a single object, it registers itself with the SDK as the listener for both
 * ad kinds on first access, then finds the target for each callback by its instance id in one of
 * two maps. Callers init the SDK for an ad unit, register a listener for an instance id, request a
 * load, and after onAdLoaded can check readiness and show. Callbacks for an id with no registered
 * listener are logged and then dropped.
 */
package com.lormeren.smartads.networkAd.manager.ironSource

import android.app.Activity
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

object IronSourceRouter : ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {
    private val logger = DefaultLogger(IronSourceRouter::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)

    /**
     * Keyed by ironSource instance id; adding again for the same id replaces the earlier listener,
     * and no code in this object removes entries.
     */
    private val listenersInterstitial = mutableMapOf<String, IronSourceRouterListener.InterstitialListener>()
    private val listenersRewarded = mutableMapOf<String, IronSourceRouterListener.RewardedListener>()

    /**
     * Set true by init before the SDK initialisation call; nothing in this object resets it.
     */
    var initialized = false

    /**
     * Runs once when the object is first accessed, so SDK callbacks are routed here before any
     * init call completes.
     */
    init {
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)
    }

    /**
     * Shared by both public init paths. Consent is passed to the SDK only when needsGDPRConsent is
     * true; otherwise the SDK consent setting is not touched. Both callers pass a null
     * mediationType, so setMediationType is skipped on those paths.
     */
    private fun init(activity: Activity, appKey: String, adUnit: IronSource.AD_UNIT, mediationType: String?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("ISRouter | initISRouter")
        initialized = true
        if(needsGDPRConsent){
            IronSource.setConsent(hasGDPRConsent)
        }
        mediationType?.let {
            IronSource.setMediationType(mediationType)
        }
        IronSource.initISDemandOnly(activity, appKey, adUnit)
    }
    //region INTERSTITIAL
    fun initAsInterstitial(activity: Activity, appKey: String, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("ISRouter | as interstitial")
        IronSourceRouter.init(activity,appKey, IronSource.AD_UNIT.INTERSTITIAL, null, needsGDPRConsent, hasGDPRConsent)
    }

    fun addInterstitialListener(instanceId: String, listener: IronSourceRouterListener.InterstitialListener) {
        listenersInterstitial[instanceId] = listener
    }

    fun requestInterstitial(instanceId: String) {
        logger.verbose("ISRouter | requestInterstitial - [instanceId = $instanceId]")
        // The result arrives later through onInterstitialAdReady or onInterstitialAdLoadFailed;
        // register the listener before requesting, or the result reaches nobody.
        IronSource.loadISDemandOnlyInterstitial(instanceId)
    }

    /**
     * True only when a listener exists for the id and the SDK reports the ad ready; for example,
     * an ad the SDK holds ready for an id that was never registered reports false.
     */
    fun isInterstitialReady(instanceId: String) =
            listenersInterstitial.containsKey(instanceId) && listenersInterstitial[instanceId] != null &&
                    IronSource.isISDemandOnlyInterstitialReady(instanceId)

    fun showInterstitial(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")
        // Showing requires a registered listener, because open, close and failure events are
        // routed through it; without one, only an error is logged and the SDK is never asked to
        // show.
        if (listenersInterstitial.containsKey(instanceId)) {
            logger.verbose("ISRouter | showing interstitial")
            IronSource.showISDemandOnlyInterstitial(instanceId)
            return
        }
        logger.error("ISRouter | No listener found for instance $instanceId")
    }

    /* ISDemandOnlyInterstitialListener implementation -------------------------------------------------- */

    override fun onInterstitialAdReady(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdReady(0) - [instanceId = $instanceId]")

        listenersInterstitial[instanceId]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onInterstitialAdLoadFailed - [instanceId = $instanceId]")

        // Every ironSource load error is mapped to the OTHER error type, keeping only the SDK's
        // message.
        listenersInterstitial[instanceId]?.onAdFailedToLoad(
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        ironSourceError.errorMessage
                )
        )
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdOpened - [instanceId = $instanceId]")

        listenersInterstitial[instanceId]?.onAdOpened()
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdClosed - [instanceId = $instanceId]")

        listenersInterstitial[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.error("ISRouter | onInterstitialAdShowFailed - [instanceId = $instanceId] [error: $ironSourceError]")

        listenersInterstitial[instanceId]?.onAdShowFailed(ironSourceError.errorMessage)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdShowSucceeded - [instanceId = $instanceId]")

        // A click is reported to the listener as leaving the application.
        listenersInterstitial[instanceId]?.onAdLeftApplication()
    }
    //endregion
    //region REWARDED
    fun initAsRewarded(activity: Activity, appKey: String, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("ISRouter | as rewarded")
        IronSourceRouter.init(activity,appKey, IronSource.AD_UNIT.REWARDED_VIDEO, null, needsGDPRConsent, hasGDPRConsent)
    }

    fun addRewardedListener(instanceId: String, listener: IronSourceRouterListener.RewardedListener) {
        listenersRewarded[instanceId] = listener
    }

    fun requestRewarded(instanceId: String) {
        logger.verbose("ISRouter | requestRewarded - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyRewardedVideo(instanceId)
    }

    /**
     * Same rule as isInterstitialReady, using the SDK's rewarded availability check.
     */
    fun isRewardedReady(instanceId: String) =
            listenersRewarded.containsKey(instanceId) && listenersRewarded[instanceId] != null &&
                    IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)

    fun showRewarded(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")
        // Same listener requirement as showInterstitial.
        if (listenersRewarded.containsKey(instanceId)) {
            logger.verbose("ISRouter | showing rewarded")
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
            return
        }
        logger.error("ISRouter | No listener found for instance $instanceId")
    }

    /* ISDemandOnlyRewardedVideoListener implementation -------------------------------------------------- */

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdClicked - [instanceId = $instanceId]")

        // instanceId may be null in this callback; a null key finds no listener, so nothing is
        // forwarded.
        listenersRewarded[instanceId]?.onAdLeftApplication()
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdClosed - [instanceId = $instanceId]")

        listenersRewarded[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        // The SDK error may be null here; the fixed text keeps both the log line and the forwarded
        // error from carrying a null message.
        val message = ironSourceError?.errorMessage ?: "NO MESSAGE"
        logger.verbose("ISRouter | onRewardedVideoAdLoadFailed - [instanceId = $instanceId] [ironSourceError = $message]")

        listenersRewarded[instanceId]?.onAdFailedToLoad(
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        message
                )
        )
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdLoadSuccess - [instanceId = $instanceId]")

        listenersRewarded[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdOpened - [instanceId = $instanceId]")

        listenersRewarded[instanceId]?.onAdOpened()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onRewardedVideoAdShowFailed - [instanceId = $instanceId] [ironSourceError = ${ironSourceError.errorMessage}]")

        listenersRewarded[instanceId]?.onAdShowFailed(ironSourceError.errorMessage)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdRewarded - [instanceId = $instanceId]")

        // The only callback that exists solely for rewarded listeners.
        listenersRewarded[instanceId]?.onAdRewarded()
    }
    //endregion
}
