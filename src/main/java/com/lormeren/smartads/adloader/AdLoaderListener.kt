package com.lormeren.smartads.adloader

import com.lormeren.smartads.networkAd.NetworkAd

interface AdLoaderListener {
    fun onAdLoaded(networkAd: NetworkAd, loadMethod: LoadMethod)
    fun onFailedToLoadAllTags()

    /**
     * REQUEST: the ad was loaded by a request. LOOP_CACHE: the requested level was already loaded.
     * PRE_LOOP_CACHE: found loaded by the search that runs before the loop.
     */
    enum class LoadMethod { REQUEST, LOOP_CACHE, PRE_LOOP_CACHE }
}
