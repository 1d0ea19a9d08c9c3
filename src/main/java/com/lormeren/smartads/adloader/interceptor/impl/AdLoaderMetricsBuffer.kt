package com.lormeren.smartads.adloader.interceptor.impl

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor
import java.util.Date

/**
 * Gathers the loading figures that the ad events report. It watches both the loader (fetch, loaded
 * ads) and its network ads (each request), so one instance is attached as both interceptors.
 */
class AdLoaderMetricsBuffer(val loaderSize: Int) : AbstractNetworkAdInterceptor(), AdLoaderInterceptor {

    var loaderStartTime: Date? = Date()
    var adIsCached = false
    var loopCount = 0
    var requestCount = 0
    var requestCountLastMatch = -1
    var loopCountFirstMatch = -1
    var requestCountFirstMatch = -1
    var adUnitFirstMatch: String? = null
    var adNetworkFirstMatch: NetworkModel? = null
    var requestAdLevel = -1

    override fun fetch(loader: AdLoader) {
        loaderStartTime = Date()
    }

    override fun request(networkAd: NetworkAd) {
        // Asking for the first level again, after a later one (or, with a single level, after
        // itself), starts another loop.
        if (networkAd.level == 0 && (requestAdLevel > 0 || (loaderSize == 1 && requestAdLevel == 0))) {
            loopCount++
        }
        requestCount++
        requestAdLevel = networkAd.level
    }

    override fun onAdLoaded(loader: AdLoader, ad: NetworkAd, method: AdLoaderListener.LoadMethod) {
        adIsCached = method != AdLoaderListener.LoadMethod.REQUEST
        requestCountLastMatch = requestCount
        if (requestCountFirstMatch == -1) {
            loopCountFirstMatch = loopCount
            requestCountFirstMatch = requestCount
            adUnitFirstMatch = ad.requestedTag
            adNetworkFirstMatch = ad.requestedNetwork
        }
    }

    override fun reset(loader: AdLoader) {
        loaderStartTime = Date()
        adIsCached = false
        loopCount = 0
        requestCount = 0
        requestCountLastMatch = -1
        loopCountFirstMatch = -1
        requestCountFirstMatch = -1
        adUnitFirstMatch = null
        adNetworkFirstMatch = null
        requestAdLevel = -1
    }

    override fun pause(loader: AdLoader) {}

    override fun resume(loader: AdLoader) {}

    override fun destroy(loader: AdLoader) {}

    override fun onFailedToLoadAllTags(loader: AdLoader) {}
}
