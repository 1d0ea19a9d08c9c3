/*
 * Runs an ad loader as a state machine: every public call (fetch, pause, resume, reset, destroy)
 * and every callback is forwarded to whichever of nine state objects is held in currentState,
 * starting with onState. Each state is constructed with this loader, giving it access to the
 * loader's public mutable fields: currentState, currentAd, retryTimer and regularLoader. The
 * loader also passes itself into the RegularAdLoader it builds, and receives onAdLoaded and
 * onFailedToLoadAllTags as its AdLoaderListener, so results flow back through the current state.
 * Logging goes through CrazyLogger, which tags messages with the level of the currently held ad.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderBestAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderEmptyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderOnState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedWaitForRetryFinishedState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderWaitForRetryState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallState
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd

import java.security.InvalidParameterException

/**
 * The init block hands this to every state and to RegularAdLoader before construction finishes,
 * when currentState is still unassigned.
 */
@Suppress("LeakingThis")
class CrazyfallAdLoader(
    override var networkAds: List<NetworkAd>,
    val retryIntervalInSec: Int,
    val retryIntervalWithAdInSec: Int,
    override val adType: AdTypeModel,
    satisfactionPolicies: List<SatisfactionPolicy>? = null,
    override var adLoaderListener: AdLoaderListener?,
    adLoaderLogger : SmartAdsLogger? = null
) : AdLoader,
    AdLoaderListener {

    override var loaderLogIdentifier: String = "CrazyfallLoader"

    /**
     * Whether this is null decides which retry interval createRegularLoader uses, and it feeds the
     * loaded level shown in CrazyLogger suffixes.
     */
    var currentAd: NetworkAd? = null
    val onState: CrazyfallState
    val adReadyState: CrazyfallState
    val emptyState: CrazyfallState
    val bestAdReadyState: CrazyfallState
    val waitForRetryState: CrazyfallState
    val pausedState: CrazyfallState
    val pausedAdReadyState: CrazyfallState
    val pausedWaitForRetryState: CrazyfallState
    val pausedWaitForRetryFinishedState: CrazyfallState
    /**
     * When the constructor argument is null, this falls back to a single BestAdPolicy.
     */
    val satisfactionPolicies: List<SatisfactionPolicy>

    var logger: SmartAdsLogger
    var retryTimer: StateConsciousTimer
    var currentState: CrazyfallState
    lateinit var regularLoader: RegularAdLoader

    init {
        this.onState = CrazyfallAdLoaderOnState(this)
        this.adReadyState = CrazyfallAdLoaderAdReadyState(this)
        this.emptyState = CrazyfallAdLoaderEmptyState(this)
        this.bestAdReadyState = CrazyfallAdLoaderBestAdReadyState(this)
        this.waitForRetryState = CrazyfallAdLoaderWaitForRetryState(this)
        this.pausedState = CrazyfallAdLoaderPausedState(this)
        this.pausedAdReadyState = CrazyfallAdLoaderPausedAdReadyState(this)
        this.pausedWaitForRetryState = CrazyfallAdLoaderPausedWaitForRetryState(this)
        this.pausedWaitForRetryFinishedState = CrazyfallAdLoaderPausedWaitForRetryFinishedState(this)

        // CrazyLogger reads adType and loaderLogIdentifier when constructed; both are already set
        // at this point.
        this.logger = adLoaderLogger ?: CrazyLogger()
        this.satisfactionPolicies = satisfactionPolicies ?: listOf(
            BestAdPolicy()
        )

        // The check runs after the states and logger exist but before the timer and regular loader
        // are built.
        if (networkAds.isEmpty()) {
            throw InvalidParameterException("NetworkAd list must have at least one item")
        }

        // The timer always starts with the with-ad interval, converted to milliseconds as a Long,
        // e.g. 30 seconds becomes 30000L.
        retryTimer = StateConsciousTimer(retryIntervalWithAdInSec * 1000L)

        // A null adLoaderLogger makes the regular loader fall back to a CrazyLogger labelled with
        // RegularAdLoader's class name.
        createRegularLoader(networkAds, searchForCachedAd = true, adLoaderLogger)
        // The current state is set last, so it becomes onState only after the regular loader
        // exists.
        currentState = onState
    }

    override fun fetch() {
        currentState.fetchAd()
    }

    override fun pause() {
        logger.verbose("Pausing - [current state = ${currentState.name}]")
        currentState.pause()
    }

    override fun resume() {
        logger.verbose("Resuming - [current state = ${currentState.name}]")
        currentState.resume()
    }

    override fun reset() {
        currentState.reset()
    }

    override fun destroy() {
        currentState.destroy()
    }

    /**
     * Returns whatever the current state's onRetryTimerFinished returns.
     */
    fun onRetryTimerFinished() = currentState.onRetryTimerFinished()

    /**
     * Called by the RegularAdLoader, which received this loader in its constructor, and forwarded
     * to the current state.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        currentState.onAdReceived(networkAd, loadMethod)
    }

    override fun onFailedToLoadAllTags() {
        currentState.onFailedToLoadAllTags()
    }

    internal fun createRegularLoader(
        newNetworkAdList: List<NetworkAd>,
        searchForCachedAd: Boolean,
        logger: SmartAdsLogger? = null
        ) {
        // For example, while currentAd is held with retryIntervalWithAdInSec = 60, the new loader
        // gets 60; with no ad it gets retryIntervalInSec.
        val delay = if (currentAd != null) retryIntervalWithAdInSec else retryIntervalInSec

        regularLoader = RegularAdLoader(
            newNetworkAdList,
            delay,
            searchForCachedAd,
            this,
            adType,
            logger ?: CrazyLogger(RegularAdLoader::class.simpleName)
        )
        // The identifier is copied once, so later changes to loaderLogIdentifier do not reach an
        // existing regular loader.
        regularLoader.loaderLogIdentifier = loaderLogIdentifier
    }

    /**
     * It is an inner class so each log call can read the outer loader's currentAd at that moment.
     */
    inner class CrazyLogger(className: String? = CrazyfallAdLoader::class.simpleName): SmartAdsLogger {

        /**
         * The template yields the identifier wrapped in literal braces, e.g. "{CrazyfallLoader}",
         * and it is fixed when the logger is built.
         */
        var logger: DefaultLogger = DefaultLogger(
            className = className,
            name = adType.logValue,
            msgPrefix = "{$loaderLogIdentifier}"
        )

        /**
         * The caller's messageSuffix is replaced by the loaded-ad suffix; the same holds for
         * debug, warn and error.
         */
        override fun verbose(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.verbose(message, ad, getSuffix(ad))
        }

        override fun debug(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.debug(message, ad, getSuffix(ad))
        }

        override fun warn(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.warn(message, ad, getSuffix(ad))
        }

        override fun error(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.error(message, ad, getSuffix(ad))
        }

        /**
         * A suffix is added only when an ad is passed, and it shows currentAd's level rather than
         * the passed ad's: level 2 gives "// [loaded = 2]", and no held ad gives "// [loaded =
         * -]".
         */
        private fun getSuffix(ad: NetworkAd?): String = if (ad != null) {
            currentAd?.let { "// [loaded = ${it.level}]" } ?: "// [loaded = -]"
        } else {
            ""
        }

    }

}
