/*
 * Drives the interstitial format from start to close. At construction it builds the network ads
 * and a crazyfall loader on the UI thread, wrapped so that one AdLoaderMetricsBuffer sees both the
 * loader and every network request, and starts the first fetch. Each ad the loader reports
 * replaces readyAd, and tryToShow hands readyAd to the presenter, pausing the loader. The
 * presenter answers through the InterstitialPresenterListener methods here, which send impression,
 * click and miss events carrying the buffered metrics and, after a close or a presentation error,
 * reset and refetch the loader. setActivity adds a delayed check that can close an ad left marked
 * as presenting.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import android.app.Activity
import android.os.SystemClock
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.common.hasViewWithName
import com.lormeren.smartads.common.runDelayed
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import kotlin.random.Random

/**
 * Interstitial controller: a crazyfall loader keeps the best ad found in readyAd, and tryToShow
 * presents it when the placement's rules allow (enough events since the last show, the cooldown
 * passed, the display probability drawn).
 */
class InterstitialController(
    activity: Activity,
    controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    tags: List<String>,
    networks: List<String>,
    placements: List<String>,
    private val displayProbabilities: List<Int>,
    private val eventsBeforePresentation: Int,
    private val cooldownBeforePresentation: Int,
    retryIntervalInSec: Int,
    retryIntervalWithAdInSec: Int,
    satisfactionPolicies: List<SatisfactionPolicy>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?,
    networkRequestTimeoutInSec: Int?,
    presenter: InterstitialPresenter?
) : FullscreenAdTypeController(controllerListener), AdLoaderListener,
    InterstitialPresenter.InterstitialPresenterListener {

    override val adFormat: String = AdTypeModel.INTERSTITIAL.eventValue

    /**
     * Stays null until the UI-thread block in init has built it, and stays null if that block
     * throws, so every use goes through ?.
     */
    var loader: AdLoader? = null
    /**
     * Set only by onAdLoaded and cleared as soon as the ad is handed to the presenter, so one
     * loaded ad is shown at most once.
     */
    var readyAd: NetworkAd? = null
        private set
    val presenter: InterstitialPresenter
    private var networkAds: List<NetworkAd>? = null
    private val logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue)
    /**
     * Sized by the tag count, so with a single tag a repeated level-0 request counts as a new
     * loop. It is passed both to the network ad interceptor list and to the loader wrapper, and
     * its figures go into the impression and miss events.
     */
    private val adLoaderMetrics = AdLoaderMetricsBuffer(tags.size)
    private val networkAdInterceptors: List<NetworkAdInterceptor>
    /**
     * Counts tryToShow calls. It returns to 0 only when an ad is actually shown, so calls held
     * back by the cooldown or the probability draw still count.
     */
    private var eventsSinceLastShow = 0
    /**
     * elapsedRealtime in ms at the last show. It is null before the first show, which skips the
     * cooldown check.
     */
    private var lastShowTime: Long? = null
    /**
     * Set once a network's own activity is seen during a presentation, and cleared on close or on
     * presentation error.
     */
    private var dismissProtectionIsPresenting = false

    init {
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        setPlacements(placements)
        // An injected presenter is used as given. Otherwise one is made with this controller as
        // its listener.
        this.presenter = presenter ?: InterstitialPresenter(activity, this)
        networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
            AdTypeModel.INTERSTITIAL, networkRequestCounterConfigs, networkRequestTimeoutInSec, listOf(adLoaderMetrics)
        )

        // Until this block runs, networkAds and loader are null, so tryToShow finds no ready ad.
        // An exception is only logged and leaves loader null.
        runOnUIThread(this) {
            try {
                networkAds = ControllerHelper.createNetworkAds(AdTypeModel.INTERSTITIAL, networks, tags,
                    networkAdInterceptors, this.presenter)
                this.loader = InterceptableAdLoader(
                    CrazyfallAdLoader(networkAds!!, retryIntervalInSec, retryIntervalWithAdInSec,
                        AdTypeModel.INTERSTITIAL, satisfactionPolicies, this),
                    listOf(adLoaderMetrics)
                )
                this.loader?.fetch()
            } catch (e: Exception) {
                this.logger.error(e.message.toString())
            }
        }
    }

    /**
     * Shows the ready ad when every rule of the placement passes. Only a missing ad counts as an
     * impression miss; a show that the rules hold back does not.
     */
    fun tryToShow(placement: String): Boolean {
        // Every call counts as an event. On the next line the placement's index picks its display
        // probability. An unknown placement gives indexOf -1, and getOrNull(-1) is null, so it
        // falls back to 100, as does a missing entry or null placements.
        eventsSinceLastShow++
        val probability = placements?.indexOf(placement)?.let { displayProbabilities.getOrNull(it) } ?: 100
        val sinceLastShowMs = lastShowTime?.let { SystemClock.elapsedRealtime() - it }
        val ad = readyAd
        // The first condition that holds decides. With eventsBeforePresentation 2, the first two
        // calls are held back and the third can show (3 > 2). With cooldownBeforePresentation 30,
        // the limit is 30000 ms. Random.nextInt(100) gives 0..99, so 100 always passes, 0 never
        // does, and 25 passes on 25 of the 100 values.
        when {
            eventsSinceLastShow <= eventsBeforePresentation ->
                logger.debug("Not showing: $eventsSinceLastShow of $eventsBeforePresentation events before presentation")
            sinceLastShowMs != null && sinceLastShowMs < cooldownBeforePresentation * 1000L ->
                logger.debug("Not showing: cooldown of $cooldownBeforePresentation seconds not over")
            Random.nextInt(100) >= probability ->
                logger.debug("Not showing: display probability of $probability% not drawn")
            // Only this branch sends an impression miss.
            ad == null || !ad.isLoaded -> {
                logger.debug("No ad ready to be presented! Impression missed!")
                sendEvent(this, eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss",
                    CustomEventHelper.buildImpressionMissParamMap(
                        adType = AdTypeModel.INTERSTITIAL,
                        placement = placement,
                        connectionStatus = ConnectionHelper.getConnectionStatus(),
                        adLoaderMetrics = adLoaderMetrics))
            }
            else -> {
                // Counters restart before the show. The loader is paused so it does not replace
                // the ad while it is on screen, and it is fetched again only after the close or
                // presentation error.
                eventsSinceLastShow = 0
                lastShowTime = SystemClock.elapsedRealtime()
                loader?.pause()
                presenter.show(ad, placement)
                readyAd = null
                return true
            }
        }
        return false
    }

    /**
     * Reset comes before fetch so the loader starts a fresh search instead of continuing the old
     * one.
     */
    private fun reloadLoader() = runOnUIThread(this) {
        loader?.reset()
        loader?.fetch()
    }

    override fun pause() = runOnUIThread(this) { loader?.pause() }

    override fun resume() = runOnUIThread(this) { loader?.resume() }

    /**
     * Teardown order: loader, presenter, interceptors, metrics buffer, then the network ads
     * themselves.
     */
    override fun destroy() = runOnUIThread(this) {
        logger.verbose("Destroying Interstitial structure (controller, presenter and loader)")
        loader?.destroy()
        presenter.destroy()
        networkAdInterceptors.forEach { it.selfDestroy() }
        adLoaderMetrics.selfDestroy()
        networkAds?.forEach { it.selfDestroy() }
    }

    /**
     * As for rewarded ads: an activity change is checked 2 s later, and a return to the app while an
     * ad shown from a network's own activity is still marked as presenting closes that ad.
     */
    override fun setActivity(activity: Activity) {
        runDelayed<Any?>(this, { checkControllerConsistency(activity) }, 2000)
    }

    /**
     * Acts only while the presenter is presenting. If a network activity was seen and the current
     * activity holds a view named "ad_container", the presented ad is closed through the
     * presenter, which reaches onAdClosed and reloads the loader.
     */
    private fun checkControllerConsistency(activity: Activity) {
        if (presenter.isPresenting) {
            if (NetworkModel.isNetworkActivity(activity.localClassName)) {
                dismissProtectionIsPresenting = true
            }
            if (dismissProtectionIsPresenting && hasViewWithName(activity, "ad_container")) {
                presenter.presentedAd?.let { presenter.onNetworkAdClosed(it) }
            }
        }
    }

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        // Each load report overwrites the previous one, so the ad shown is the one the loader
        // reported last.
        readyAd = networkAd
    }

    /**
     * A failed round leaves readyAd as it was.
     */
    override fun onFailedToLoadAllTags() {}

    /**
     * Forwards the start to the manager and sends the impression event with the current metrics.
     */
    override fun onAdOpened(networkAd: NetworkAd, placement: String) {
        controllerListener.onFullscreenAdPresentationStart(this, placement)
        sendEvent(this, eventDispatcher, logger, "AdvertisingEvent_Impression",
            CustomEventHelper.buildImpressionParamMap(AdTypeModel.INTERSTITIAL, placement, networkAd, adLoaderMetrics))
    }

    override fun onAdClicked(networkAd: NetworkAd, placement: String) {
        sendEvent(this, eventDispatcher, logger, "AdvertisingEvent_Click",
            CustomEventHelper.buildClickParamMap(AdTypeModel.INTERSTITIAL, placement, networkAd))
    }

    /**
     * Clears the dismiss flag, tells the manager, and refetches so a new ad becomes ready.
     */
    override fun onAdClosed(networkAd: NetworkAd, placement: String) {
        dismissProtectionIsPresenting = false
        controllerListener.onFullscreenAdClosed(this, placement)
        reloadLoader()
    }

    /**
     * The miss reason comes from the error type's eventReasonToMiss. The loader is then refetched,
     * as after a close.
     */
    override fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")
        dismissProtectionIsPresenting = false
        sendEvent(this, eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss",
            CustomEventHelper.buildImpressionMissParamMap(networkAd, AdTypeModel.INTERSTITIAL, placement,
                ConnectionHelper.getConnectionStatus(), adLoaderMetrics, error.type.eventReasonToMiss))
        controllerListener.onFullscreenAdPresentationError(this, placement)
        reloadLoader()
    }
}
