package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Told of every call made to an InterceptableAdLoader and of every result before its listener.
 */
interface AdLoaderInterceptor {
    fun fetch(loader: AdLoader)
    fun pause(loader: AdLoader)
    fun resume(loader: AdLoader)
    fun destroy(loader: AdLoader)
    fun reset(loader: AdLoader)
    fun onAdLoaded(loader: AdLoader, ad: NetworkAd, method: AdLoaderListener.LoadMethod)
    fun onFailedToLoadAllTags(loader: AdLoader)
    fun selfDestroy()
}
