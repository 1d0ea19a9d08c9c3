/*
 * Drives the rewarded-ad cycle. It builds the network ads and the loader on the UI thread, keeps
 * the one loaded ad in readyAd, and hands that ad to the presenter when tryToShow is called.
 * Loader callbacks fill readyAd and broadcast availability. Presenter callbacks forward start and
 * close to controllerListener, send analytics events and restart loading through reloadLoader. The
 * loader is paused for the length of a presentation. One adLoaderMetrics buffer is shared by the
 * loader, every network ad and the impression events.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenterListener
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

class RewardedController
constructor(activity: Activity,
            controllerListener: AdTypeControllerListener,
            private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance(),
            tags: List<String>,
            networks: List<String>,
            rewardedTypes: List<String>,
            placements: List<String>,
            retryIntervalInSec: Int,
            networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
            networkRequestTimeoutInSec: Int? = null,
            presenter: RewardedPresenter? = null,
            loader: RegularAdLoader? = null,
            logger: SmartAdsLogger? = null
) : FullscreenAdTypeController(controllerListener), AdLoaderListener, RewardedPresenterListener {

    override val adFormat: String = AdTypeModel.REWARDED.eventValue

    val tags: List<String>
    val networks: List<String>
    var loader: AdLoader? = null
    // Stays null until the UI-thread block in init succeeds, so destroy reaches it through a safe
    // call.
    private var networkAds: List<NetworkAd>? = null
    val presenter: RewardedPresenter
    private var showClickSource: String? = null
    private val logger: SmartAdsLogger
    // The single ad available to show. onAdLoaded sets it, and it is cleared when shown or when
    // checkNetworkAdReady finds it no longer loaded.
    var readyAd: NetworkAd? = null
        private set

    // Sized by the tag count and registered both as a loader interceptor and as a network-ad
    // interceptor, so load activity from both levels lands in the same buffer.
    internal var adLoaderMetrics: AdLoaderMetricsBuffer
    private var adLoaderInterceptors: List<AdLoaderInterceptor>
    private var networkAdInterceptors: List<NetworkAdInterceptor>

    init {

        this.tags = tags

        // Fails before any logger, presenter or interceptor is created, so an empty network list
        // leaves no partial controller behind.
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.networks = networks

        this.logger = logger ?: DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)

        this.logger.verbose("Initializing ${javaClass.simpleName}")

        setPlacements(placements)
        this.presenter = presenter ?: RewardedPresenter(activity, this)

        adLoaderMetrics = AdLoaderMetricsBuffer(tags.size)
        adLoaderInterceptors = listOf(adLoaderMetrics)

        networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
                adType = AdTypeModel.REWARDED,
                networkRequestCounterConfigs = networkRequestCounterConfigs,
                networkRequestTimeout = networkRequestTimeoutInSec,
                interceptors = listOf(adLoaderMetrics)
        )

        // Network ads and the loader are built in runOnUIThread, and every other loader call here
        // goes through loader?, so those calls do nothing while loader is still null.
        runOnUIThread(this) {
            try {
                this.networkAds = ControllerHelper.createNetworkAds(AdTypeModel.REWARDED,
                        networks, tags, networkAdInterceptors, this.presenter, rewardedTypes)

                // An injected loader is used as is. Otherwise the RegularAdLoader is wrapped in
                // InterceptableAdLoader, which gives adLoaderMetrics access to loader events.
                this.loader =
                       loader ?: InterceptableAdLoader(RegularAdLoader(this.networkAds!!, retryIntervalInSec,
                               false, this, AdTypeModel.REWARDED), adLoaderInterceptors)

                requestLoaderToFetch()
            } catch (e: Exception) {
                this.logger.error(e.message.toString())
                e.printStackTrace()
            }
        }
    }

    // region PARENT STUFF
    /**
     * Returns true if readyAd is initialized and loaded.
     */
    fun checkNetworkAdReady(resetLoaderIfAdExpired: Boolean): Boolean {
        // Worked case: the ad is initialized but no longer loaded and resetLoaderIfAdExpired is
        // true. readyAd becomes null, availability false is broadcast, the loader is reset and
        // refetches, and the method returns false. With false, it returns false and leaves readyAd
        // in place.
        if (readyAd != null && readyAd!!.isInitialized) {
            if (readyAd!!.isLoaded) {
                return true
            } else if (resetLoaderIfAdExpired) {
                logger.verbose("Ad is not loaded (probably expired). Restarting loader...")
                readyAd = null
                sendHasRewardedVideoAvailableReady(false)
                reloadLoader()
            }
        }

        return false
    }

    /**
     * Tries to show an ad from a specific placement.
     * If an ad is ready, it is displayed,
     * if not, an impression miss event is sent.
     * @param placement output placement
     */
    fun tryToShow(placement: String, clickSource: String?) {
        logger.debug("Trying to show ad [placement = $placement] [clickSource = $clickSource]")

        // The click source is stored before show so that onAdOpened and later interaction events
        // include it. The loader is paused so that nothing new loads during the presentation.
        // readyAd is cleared so the same ad cannot be shown twice.
        if (readyAd != null) {
            showClickSource = clickSource
            loader?.pause()
            presenter.show(readyAd!!, placement)
            readyAd = null
            sendHasRewardedVideoAvailableReady(false)
        } else {
            logger.debug("No ad ready to be presented! Impression missed!")

            // The miss event carries the current connection status and the loader metrics.
            sendEvent(this, eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss",
                    CustomEventHelper.buildImpressionMissParamMap(
                            adType = AdTypeModel.REWARDED,
                            placement = placement,
                            connectionStatus = ConnectionHelper.getConnectionStatus(),
                            adLoaderMetrics = adLoaderMetrics)
            )
        }
    }

    private fun requestLoaderToFetch() {
        runOnUIThread(this) {
            loader?.fetch()
        }
    }

    // Reset first, then fetch, so loading restarts from the beginning. This runs after an expired
    // ad, a finished presentation or a presentation error.
    private fun reloadLoader() {
        loader?.reset()
        requestLoaderToFetch()
    }

    override fun pause() {
        runOnUIThread(this) {
            loader?.pause()
        }
    }

    override fun resume() {
        runOnUIThread(this) {
            loader?.resume()
        }
    }

    // Teardown order: the loader, then the presenter, then both interceptor lists, then the
    // network ads.
    override fun destroy() {
        runOnUIThread(this) {
            logger.verbose("Destroying Rewarded structure (controller, presenter and loader)")
            loader?.destroy()
            presenter.destroy()

            networkAdInterceptors.forEach {
                it.selfDestroy()
            }
            @Suppress("LoopToCallChain")
            for (interceptor in adLoaderInterceptors) {
                interceptor.selfDestroy()
            }
            networkAds?.forEach {
                it.selfDestroy()
            }
        }
    }

    override fun setActivity(activity: Activity) {
        // The consistency check runs 2000 ms after the activity change, not straight away.
        runDelayed<Any?>(this, { checkControllerConsistency(activity) }, 2000)
    }
    // endregion

    // region FULLSCREEN STUFF
    private var dismissProtectionIsPresenting = false

    // Example: while presenting, setActivity receives a network activity, so the flag is set. When
    // a later setActivity receives an activity containing an "ad_container" view, the presenter is
    // told the presented ad closed.
    private fun checkControllerConsistency(activity: Activity) {
        if (presenter.isPresenting) {
            if (NetworkModel.isNetworkActivity(activity.localClassName)) {
                dismissProtectionIsPresenting = true
            }

            // Back in the app while an ad is still marked as presenting: close it
            if (dismissProtectionIsPresenting && hasViewWithName(activity, "ad_container")) {
                val presentedAd = presenter.presentedAd
                if (presentedAd != null) {
                    logger.verbose("App foreground identified! " +
                            "Firing 'onNetworkAdClosed' event")
                    presenter.onNetworkAdClosed(presentedAd)
                }
            }
        }
    }

    // Overwrites any earlier ready ad. loadMethod is not used.
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        this.readyAd = networkAd
        sendHasRewardedVideoAvailableReady(true)
    }

    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int) {
        sendAdInteractionEvent("AdvertisingEvent_RewardedVideoClick", networkAd, placement, impressions)
    }

    // showClickSource still holds the value stored in tryToShow, so the listener and the start
    // event both receive it.
    override fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int) {
        controllerListener.onFullscreenAdPresentationStart(this@RewardedController, placement, showClickSource)
        sendRewardedVideoStartEvent(networkAd, placement, impressions)
    }

    override fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")
        sendEvent(this@RewardedController, eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss",
                CustomEventHelper.buildImpressionMissParamMap(networkAd, AdTypeModel.REWARDED, placement,
                        ConnectionHelper.getConnectionStatus(), adLoaderMetrics, error.type.eventReasonToMiss)
        )
        // Clears the presentation state so the next show starts fresh, then loads a replacement
        // ad.
        dismissProtectionIsPresenting = false
        showClickSource = null
        reloadLoader()
    }

    override fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int, shouldReward: Boolean) {
        // shouldReward decides the event: true sends RewardedVideoEnd, false sends
        // RewardedVideoQuit.
        val eventType =
                if (shouldReward)
                    "AdvertisingEvent_RewardedVideoEnd"
                else
                    "AdvertisingEvent_RewardedVideoQuit"
        // This is sent before showClickSource is cleared below, so the event still carries the
        // click source.
        sendAdInteractionEvent(eventType, networkAd, placement, impressions)

        controllerListener.onFullscreenAdClosed(this@RewardedController, placement, shouldReward)
        dismissProtectionIsPresenting = false
        showClickSource = null

        reloadLoader()
    }

    private fun sendHasRewardedVideoAvailableReady(isReady: Boolean) {
        val extra = hashMapOf("isAdReady" to isReady)
        sendEvent(this@RewardedController, eventDispatcher, logger, "SmartAdsEvent_RewardedVideoAvailability", extra)
    }

    private fun sendAdInteractionEvent(eventType: String, networkAd: NetworkAd, placement: String,
                                       impressionsPresented: Int) {
        val extra = CustomEventHelper.buildRewardedParamMap(placement, networkAd, showClickSource, impressionsPresented)
        sendEvent(this@RewardedController, eventDispatcher, logger, eventType, extra)
    }

    private fun sendRewardedVideoStartEvent(networkAd: NetworkAd, placement: String, impressionsPresented: Int) {
        val params = CustomEventHelper.buildRewardedImpressionParamMap(placement, networkAd, showClickSource, impressionsPresented, adLoaderMetrics)
        sendEvent(this@RewardedController, eventDispatcher, logger, "AdvertisingEvent_RewardedVideoStart", params)
    }

    override fun onFailedToLoadAllTags() {

    }

    // endregion
}
