/*
 * Coordinates the standard, interstitial and rewarded ad controllers for one Activity and reports
 * their fullscreen presentations as events. `initialize` fetches the ad configuration and starts
 * the ad networks. Only in the networks' callback does it build the three controllers and notify
 * `listener`. Until then the controller fields are null, so every public call does nothing or
 * returns false or an empty list. While a fullscreen ad is shown, the controllers call back
 * through `AdTypeControllerListener`, which pauses them all at the start and resumes them
 * afterwards. The companion `instance` is created by `init` and cleared by `destroy`.
 */
package com.lormeren.smartads.adtype

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.connectreachability.ConnectReachability
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialController
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.configrepository.ConfigRepository
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.GlobalAttributesModel
import com.lormeren.smartads.networkAd.NetworkAdProviderManager

class AdTypeManager(
    activity: Activity,
    private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance()
) : AdTypeControllerListener {

    private val logger = Logger.getLogger("SmartAds", javaClass.name)

    /**
     * The setter passes the new activity to any controllers that already exist. Controllers built
     * later read the current value inside `instantiateControllers`.
     */
    var activity: Activity = activity
        set(value) {
            logger.debug("Updating activity value")
            field = value
            standardController?.setActivity(value)
            interstitialController?.setActivity(value)
            rewardedController?.setActivity(value)
        }

    var listener: AdTypeManagerListener? = null

    companion object {

        var instance: AdTypeManager? = null

        /**
         * If an instance already exists, it is returned unchanged and both arguments are ignored.
         * `ConnectReachability` is created only when a new manager is built, which happens on the
         * first call or after `destroy`.
         */
        fun init(activity: Activity, eventDispatcher: EventDispatcher): AdTypeManager {

            if (instance == null) {
                ConnectReachability.createInstance(activity)
                instance = AdTypeManager(
                    activity = activity,
                    eventDispatcher = eventDispatcher
                )
            }
            return instance!!

        }
    }

    //Initialize related

    var globalAttributesModel: GlobalAttributesModel? = null

    /**
     * Returns before anything is loaded, because both the configuration retrieval and the network
     * initialization finish in callbacks. The two consent flags are only passed on to the network
     * initialization.
     */
    fun initialize(
        forceLocalConfig: Boolean,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean
    ) {
        // The repository gets the application context, while the network initialization gets the
        // `activity` value as read when the configuration callback runs.
        activity.applicationContext.let {
            val configRepository = ConfigRepository(forceLocalConfig, it)
            configRepository.retrieveAdDataConfiguration { configEntity ->
                globalAttributesModel = GlobalAttributesModel(configEntity.configVersion)
                NetworkAdProviderManager.initializeAdNetworks(
                    activity,
                    needsGDPRConsent,
                    hasGDPRConsent,
                    configEntity.getGroupedNetworkTags()
                ) {
                    // Controllers are created once the ad networks are initialized
                    instantiateControllers(configEntity)
                    listener?.onManagerInitialized()
                }
            }
        }
    }

    // Controller related

    var standardController: StandardController? = null
    var interstitialController: InterstitialController? = null
    var rewardedController: RewardedController? = null

    /**
     * Each controller gets this manager as its presentation listener and the same event
     * dispatcher. It is built from its own section of the model and from the activity current at
     * call time.
     */
    internal fun instantiateControllers(adModel: AdModel) {
        standardController =
            AdTypeControllerFactory.fromAdModelPropertiesToStandardController(
                adModel.standardProperties,
                activity,
                this,
                eventDispatcher = eventDispatcher
            )
        interstitialController =
            AdTypeControllerFactory.fromAdModelPropertiesToInterstitialController(
                adModel.interstitialProperties,
                activity,
                this,
                eventDispatcher = eventDispatcher
            )
        rewardedController =
            AdTypeControllerFactory.fromAdModelPropertiesToRewardedController(
                adModel.rewardedProperties,
                activity,
                this,
                eventDispatcher = eventDispatcher
            )
    }

    //Global

    fun updateGdpr(hasGDPRConsent: Boolean) {
        NetworkAdProviderManager.updateProvidersGDPRConsent(activity, hasGDPRConsent)
    }

    /**
     * Clearing `instance` makes the next `init` build a fresh manager. Controllers are destroyed
     * before their references are dropped, so each one can stop its own exhibition.
     */
    fun destroy() {
        logger.debug("Destroying AdTypeManager - Stopping ads exhibition")
        instance = null
        listener = null
        globalAttributesModel = null
        standardController?.destroy()
        interstitialController?.destroy()
        rewardedController?.destroy()
        standardController = null
        interstitialController = null
        rewardedController = null
    }

    fun resume() {
        logger.debug("Resuming controllers")
        standardController?.resume()
        interstitialController?.resume()
        rewardedController?.resume()
    }

    fun pause() {
        logger.debug("Pausing controllers")
        standardController?.pause()
        interstitialController?.pause()
        rewardedController?.pause()
    }

    //Standard

    fun setStandardPositionConstraint(position: SmartStandardPosition) {
        standardController?.setPositionConstraint(position)
    }

    fun setStandardOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        standardController?.setOffset(leftOffset, offsetUnit)
    }

    fun enableStandard() {
        standardController?.enable()
    }

    fun disableStandard() {
        standardController?.disable()
    }

    /**
     * Returns a new empty list when no standard controller has been created yet.
     */
    fun getStandardPlacements(): List<String> {
        return standardController?.placements ?: ArrayList()
    }

    //Interstitial

    fun tryToShowInterstitial(placement: String, triggerName: String): Boolean {
        // The trigger name is stored before `tryToShow`, so the presentation events sent later can
        // include it. The result is false when the interstitial controller does not exist.
        return interstitialController?.let {
            it.setTriggerName(triggerName)
            it.tryToShow(placement)
        } ?: false
    }

    fun getInterstitialPlacements(): List<String> {
        return interstitialController?.placements ?: ArrayList()
    }

    // Rewarded

    fun tryToShowRewarded(placement: String, triggerName: String, clickSource: String?) {
        // Without a rewarded controller, nothing is logged or attempted, and the caller gets no
        // signal because the method returns nothing.
        rewardedController?.let {
            logger.verbose("AdTypeManager | TryingToShow Rewarded: $placement")
            it.setTriggerName(triggerName)
            it.tryToShow(placement, clickSource)
        }
    }

    fun checkRewardedAvailable(resetLoaderIfAdExpired: Boolean): Boolean {
        // Reports false before the controllers exist. The flag is forwarded to the controller's
        // readiness check.
        return rewardedController?.checkNetworkAdReady(resetLoaderIfAdExpired) ?: false
    }

    fun getRewardedPlacements(): List<String> {
        return rewardedController?.placements ?: ArrayList()
    }

    // Controller presentation listener

    private fun resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(
        adTypeController: AdTypeController,
        placement: String,
        presentationSuccess: Boolean,
        shouldReward: Boolean?
    ) {
        // The standard controller is always resumed, and only the other fullscreen controller
        // follows. For example, when an interstitial closes, standard and rewarded resume, while
        // the interstitial controller is not resumed here.
        standardController?.resume()
        // Resume the other fullscreen controller now that the presentation is over
        if (adTypeController is InterstitialController) {
            rewardedController?.resume()
        } else if (adTypeController is RewardedController) {
            interstitialController?.resume()
        }
        sendOnAdPresentationFinishedEvent(adTypeController, placement, presentationSuccess, shouldReward)
    }

    override fun onFullscreenAdPresentationStart(
        controller: AdTypeController,
        placement: String,
        clickSource: String?
    ) {
        // Pause all controllers while a fullscreen ad is presented.
        standardController?.pause()
        // The controller that is presenting is paused as well, since all three are paused
        // regardless of which one calls.
        interstitialController?.pause()
        rewardedController?.pause()
        sendOnAdPresentationEvent(controller, placement, clickSource)
    }

    override fun onFullscreenAdClosed(
        controller: AdTypeController,
        placement: String,
        shouldReward: Boolean?
    ) {
        // A normal close counts as a successful presentation. A null `shouldReward` is passed
        // through and later left out of the payload.
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, true, shouldReward)
    }

    override fun onFullscreenAdPresentationError(
        controller: AdTypeController,
        placement: String
    ) {
        // An error reports failure with `shouldReward` set to false, so that key is present in the
        // payload as false rather than left out.
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, false, false)
    }

    private fun sendOnAdPresentationFinishedEvent(
        adTypeController: AdTypeController,
        placement: String,
        presentationSuccess: Boolean,
        shouldReward: Boolean? = null
    ) {
        // The payload always holds placement, format and success, and adds optional keys only when
        // they are non-null. For example, an interstitial closed with no trigger name and a null
        // `shouldReward` produces exactly three keys.
        val payload = hashMapOf(
            "adPlacement" to placement,
            "adFormat" to adTypeController.adFormat,
            "presentationSuccess" to presentationSuccess
        ).apply {
            adTypeController.triggerName?.let { put("triggerName", it) }
            shouldReward?.let { put("shouldReward", it) }
        }
        sendEvent(this, eventDispatcher, logger, "SmartAdsEvent_OnAdPresentationFinished", payload)

    }

    private fun sendOnAdPresentationEvent(
        adTypeController: AdTypeController,
        placement: String,
        clickSource: String?,
    ) {
        val payload = hashMapOf(
            "adPlacement" to placement,
            "adFormat" to adTypeController.adFormat
        ).apply {
            adTypeController.triggerName?.let { put("triggerName", it) }
            // The click source is added under a snake_case key, unlike the other camelCase keys,
            // and only when it is non-null.
            clickSource?.let { put("click_source", it) }
        }
        sendEvent(this, eventDispatcher, logger, "SmartAdsEvent_OnAdPresentation", payload)
    }
}
