/*
 * Builds standard, interstitial and rewarded ad controllers from their properties models, reading
 * timeouts, retry delays and presentation settings from attribute maps through getInt and
 * getBoolean. Each builder returns null when the model has no waterfallModel. Otherwise it passes
 * the model's tags, networks, placements and request counter configs into the controller's
 * constructor. Errors thrown while constructing a controller are logged and turned into a null
 * result instead of propagating.
 */
package com.lormeren.smartads.adtype

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.standard.controller.CachedStandardController
import com.lormeren.smartads.adtype.standard.controller.NoCacheStandardController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.AttributeModel.KnownAttributes
import com.lormeren.smartads.entity.InterstitialPropertiesModel
import com.lormeren.smartads.entity.RewardedPropertiesModel
import com.lormeren.smartads.entity.StandardPropertiesModel
import com.lormeren.smartads.entity.getBoolean
import com.lormeren.smartads.entity.getInt

@Suppress("TooManyFunctions")
internal object AdTypeControllerFactory {
    private val logger = Logger.getLogger(
            "SmartAds",
            AdTypeControllerFactory::class.java.simpleName
    )

    /**
     * Picks the caching or non-caching standard controller from the STANDARD_PRELOAD attribute and
     * gives both the same arguments. It then pins the banner to bottom centre with a zero pixel
     * offset. It returns null on a missing waterfall or on a construction or positioning error.
     */
    fun fromAdModelPropertiesToStandardController(
            adModelProperties: StandardPropertiesModel,
            activity: Activity,
            controllerListener: AdTypeControllerListener,
            presenter: StandardPresenter? = null,
            eventDispatcher: EventDispatcher
    ): StandardController? {
        // Without a waterfall model nothing is logged or built, and the caller gets null.
        adModelProperties.waterfallModel ?: return null

        logger.verbose("Preparing ${AdTypeModel.STANDARD.logValue} ...")

        // These reads sit outside the try block, so anything getInt or getBoolean throws here
        // reaches the caller rather than becoming a null result.
        val refreshTimeInSeconds = adModelProperties.attributes.getInt(KnownAttributes.BANNER_REFRESH_SEC)
        // The retry delay comes from the waterfall's own attributes, while refresh, timeout and
        // preload come from the ad type's attributes.
        val tagRefreshTimeInSeconds = adModelProperties.waterfallModel.attributes.getInt(KnownAttributes.RETRY_DELAY_SEC)
        val loadTimeout = adModelProperties.attributes.getInt(KnownAttributes.REQUEST_TIMEOUT_SEC)
        val preloadAllowed = adModelProperties.attributes.getBoolean(KnownAttributes.STANDARD_PRELOAD)

        var controller: StandardController? = null

        try {
            // For example, STANDARD_PRELOAD true yields a CachedStandardController and false a
            // NoCacheStandardController, with identical constructor arguments in both branches.
            controller = if (preloadAllowed) {
                CachedStandardController(
                        activity,
                        adModelProperties.tags,
                        adModelProperties.netWorks,
                        adModelProperties.placements,
                        controllerListener,
                        eventDispatcher,
                        refreshTimeInSeconds,
                        tagRefreshTimeInSeconds,
                        adModelProperties.networkRequestCounterConfigs,
                        loadTimeout,
                        presenter
                )
            } else {
                NoCacheStandardController(
                        activity,
                        adModelProperties.tags,
                        adModelProperties.netWorks,
                        adModelProperties.placements,
                        controllerListener,
                        eventDispatcher,
                        refreshTimeInSeconds,
                        tagRefreshTimeInSeconds,
                        adModelProperties.networkRequestCounterConfigs,
                        loadTimeout,
                        presenter
                )
            }

            // Default placement is bottom centre with a 0 px offset; because this runs inside the
            // try, a failure here also makes the result null.
            controller.setPositionConstraint(SmartStandardPosition.BOTTOM_CENTER)
            controller.setOffset(0, SmartStandardPosition.OffsetUnit.PX)
        } catch (ex: Exception) {
            logger.error("Trying to create a StandardController, but got an error: ${ex.message}")
            // Drops a controller that was already built when positioning threw, so the caller gets
            // null rather than an instance whose position was not set.
            controller = null
        }

        return controller
    }

    /**
     * Builds a single InterstitialController; unlike the standard path, every attribute read
     * happens inside the try, so a failing read is logged and yields null.
     */
    fun fromAdModelPropertiesToInterstitialController(
            adModelProperties: InterstitialPropertiesModel,
            activity: Activity,
            controllerListener: AdTypeControllerListener,
            presenter: InterstitialPresenter? = null,
            eventDispatcher: EventDispatcher
    ): InterstitialController? {
        adModelProperties.waterfallModel ?: return null

        logger.verbose("Preparing ${AdTypeModel.INTERSTITIAL.logValue} ...")

        var controller: InterstitialController? = null

        try {
            val loadTimeout = adModelProperties.attributes.getInt(KnownAttributes.REQUEST_TIMEOUT_SEC)
            val tagRefreshTime = adModelProperties.waterfallModel.attributes.getInt(KnownAttributes.RETRY_DELAY_SEC)
            // A second retry delay under RETRY_DELAY_SEC_WITH_AD, also read from the waterfall
            // attributes; both delays are passed to the controller.
            val tagRefreshTimeWithAd = adModelProperties.waterfallModel.attributes.getInt(
                    KnownAttributes.RETRY_DELAY_SEC_WITH_AD
            )
            // The event count before presentation and the cooldown between presentations come from
            // the ad type's own attributes, not the waterfall's.
            val eventsBeforePresentation =
                    adModelProperties.attributes.getInt(KnownAttributes.EVENTS_BEFORE_PRESENTATION)
            val cooldownBeforePresentation =
                    adModelProperties.attributes.getInt(KnownAttributes.COOLDOWN_SEC_BETWEEN_PRESENTATIONS)

            // Arguments are positional, so this list must follow the constructor's parameter order
            // exactly.
            controller = InterstitialController(
                    activity,
                    controllerListener,
                    eventDispatcher,
                    adModelProperties.tags,
                    adModelProperties.netWorks,
                    adModelProperties.placements,
                    adModelProperties.displayProbabilities,
                    eventsBeforePresentation,
                    cooldownBeforePresentation,
                    tagRefreshTime,
                    tagRefreshTimeWithAd,
                    adModelProperties.satisfactionPolicies,
                    adModelProperties.networkRequestCounterConfigs,
                    loadTimeout,
                    presenter
            )
        } catch (ex: Exception) {
            // No reset is needed here: the assignment is the last step in the try, so if it
            // throws, controller is still null.
            logger.error("Trying to create a InterstitialController, but got an error: ${ex.message}")
        }

        return controller
    }

    @Suppress("FunctionParameterNaming")
    fun fromAdModelPropertiesToRewardedController(
            adModelProperties: RewardedPropertiesModel,
            activity: Activity,
            controllerListener: AdTypeControllerListener,
            presenter: RewardedPresenter? = null,
            eventDispatcher: EventDispatcher
    ): RewardedController? {
        // Rewarded needs both a waterfall model and at least one rewarded type; if either is
        // missing, the result is null before any controller work starts.
        adModelProperties.waterfallModel ?: return null

        if (adModelProperties.rewardedTypes.isEmpty()) {
            logger.warn("RewardedTypes must have at least one item to be initialized. Returning null")
            return null
        }

        logger.verbose("Preparing  ${AdTypeModel.REWARDED.logValue} ...")

        var controller: RewardedController? = null

        try {
            val tagRefreshTime = adModelProperties.waterfallModel.attributes.getInt(KnownAttributes.RETRY_DELAY_SEC)
            val loadTimeout = adModelProperties.attributes.getInt(KnownAttributes.REQUEST_TIMEOUT_SEC)

            // Named arguments let this list differ from the constructor's parameter order, unlike
            // the interstitial call above.
            controller = RewardedController(
                    activity,
                    controllerListener,
                    eventDispatcher,
                    tags = adModelProperties.tags,
                    networks = adModelProperties.netWorks,
                    rewardedTypes = adModelProperties.rewardedTypes,
                    retryIntervalInSec = tagRefreshTime,
                    networkRequestCounterConfigs = adModelProperties.networkRequestCounterConfigs,
                    placements = adModelProperties.placements,
                    networkRequestTimeoutInSec = loadTimeout,
                    presenter = presenter
            )
        } catch (ex: Exception) {
            // The exception's message is logged and controller remains null, since the constructor
            // call is the only assignment in the try.
            logger.error("Trying to create a RewardedController, but got an error: ${ex.message}")
        }

        return controller
    }
}
