/*
 * Extends StandardController so that the next banner loads while the current one is on screen and
 * waits until its display time ends. A status field drives the cycle. In ACTIVE, the first ready
 * ad goes to the presenter and status becomes WAITING_TO_PRELOAD. When that ad starts presenting,
 * status becomes PRELOADING and the loader restarts. An ad that arrives then is cached (CACHED)
 * and handed over when presentation time finishes. If time finishes before it arrives, status
 * falls back to ACTIVE so the late ad is shown directly.
 */
package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd

class CachedStandardController(
        activity: Activity,
        tags: List<String>,
        networks: List<String>,
        placements: List<String>,
        controllerListener: AdTypeControllerListener,
        eventDispatcher: EventDispatcher,
        bannerRefreshIntervalInSec: Int,
        retryIntervalInSec: Int,
        networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
        networkRequestTimeoutInSec: Int? = null,
        presenter: StandardPresenter? = null,
        loader: RegularAdLoader? = null,
        logger: SmartAdsLogger? = null
) : StandardController(
        activity,
        tags,
        networks,
        placements,
        controllerListener,
        eventDispatcher,
        retryIntervalInSec,
        bannerRefreshIntervalInSec,
        networkRequestCounterConfigs,
        networkRequestTimeoutInSec,
        presenter,
        loader,
        logger
) {

    /**
     * Starts as ACTIVE so the first loaded ad is shown at once instead of being cached.
     */
    var status: StandardStatus = StandardStatus.ACTIVE
    /**
     * Holds the ad fetched while another is on screen; it is set only on entering CACHED and
     * cleared once handed to the presenter.
     */
    var preLoadedAd: StandardNetworkAd? = null

    override fun onAdReady(networkAd: NetworkAd) {
        // Smart cast for the rest of the method; any other NetworkAd subtype throws
        // ClassCastException here.
        networkAd as StandardNetworkAd
        when (status) {
            StandardStatus.PRELOADING -> {
                logger.debug("Caching received ad", networkAd)
                preLoadedAd = networkAd
                status = StandardStatus.CACHED
            }
            StandardStatus.ACTIVE -> {
                status = StandardStatus.WAITING_TO_PRELOAD
                presenter.setReadyNetworkAd(networkAd)
            }
            else -> {
                logger.verbose("Controller is not expecting any ad but received one.")
            }
        }
    }

    override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) {
        // Intentionally empty: reloading is driven by presentation start and time finish
    }

    override fun onAdPresentationTimeFinish() {
        when (status) {
            StandardStatus.CACHED -> {
                // Both fields are public vars, so status CACHED does not by itself guarantee that
                // an ad is stored.
                if (preLoadedAd != null) {
                    status = StandardStatus.WAITING_TO_PRELOAD
                    logger.debug("Using cached ad", preLoadedAd)
                    presenter.setReadyNetworkAd(preLoadedAd!!)
                    // Cleared after the hand-off so the same ad cannot be presented a second time.
                    preLoadedAd = null
                } else {
                    logger.error("Controller status is CACHED but it doesn't have any preloaded ad")
                }
            }
            // The preload is still pending, so returning to ACTIVE makes onAdReady show the
            // incoming ad directly.
            StandardStatus.PRELOADING -> status = StandardStatus.ACTIVE
            else -> logger.error("onAdPresentationTimeFinish - Controller is in an unexpected status: $status")
        }
    }

    override fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) {
        // Base handling runs before the status switch.
        super.onAdStartPresentation(networkAd, placement)
        when (status) {
            StandardStatus.WAITING_TO_PRELOAD -> {
                logger.debug("Restarting loader")
                status = StandardStatus.PRELOADING
                // The ad from this fetch returns through onAdReady while status is PRELOADING, so
                // it is cached rather than shown.
                recreateLoaderAndFetch()
            }
            else -> logger.error("onAdStartPresentation - Controller is in an unexpected status: $status\"")
        }
    }

    enum class StandardStatus {
        ACTIVE,
        WAITING_TO_PRELOAD,
        PRELOADING,
        CACHED
    }
}
