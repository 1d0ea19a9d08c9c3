/*
 * Variant of StandardController that keeps no status and no cached ad. Each ready ad goes straight
 * to the presenter. A new loader and fetch start only after the shown banner is closed or its
 * presentation time ends. Unlike the cached variant, it accepts a null Activity and leaves no
 * preloaded banner to fill the wait while the next request is in flight.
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

class NoCacheStandardController(
    activity: Activity?,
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

    override fun onAdReady(networkAd: NetworkAd) {
        // Smart cast; a NetworkAd that is not a StandardNetworkAd throws ClassCastException.
        networkAd as StandardNetworkAd
        presenter.setReadyNetworkAd(networkAd)
    }

    override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) {
        // A close starts a fresh load, whose result comes back through onAdReady.
        recreateLoaderAndFetch()
    }

    override fun onAdPresentationTimeFinish() {
        // The end of display time also starts a fresh load, just as a close does.
        recreateLoaderAndFetch()
    }
}
