/*
 * Wraps an AdLoader so that each interceptor sees its lifecycle calls and load callbacks before
 * they take effect; members that are not overridden delegate straight to the wrapped loader.
 * Construction swaps the wrapped loader's listener for this instance, so callbacks arrive in
 * onAdLoaded and onFailedToLoadAllTags. From there they go to every interceptor in list order,
 * then to the listener held here.
 */
package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd

internal class InterceptableAdLoader(
        val adLoader: AdLoader,
        val interceptors: List<AdLoaderInterceptor>) : AdLoader by adLoader, AdLoaderListener {

    /**
     * Kotlin initializes this before the init block runs, so it captures the wrapped loader's
     * original listener before that listener is overwritten.
     */
    override var adLoaderListener: AdLoaderListener? = adLoader.adLoaderListener

    init {
        // Route the wrapped loader's callbacks through this instance so interceptors see them first
        adLoader.adLoaderListener = this
    }

    override fun fetch() {
        interceptors.forEach { it.fetch(adLoader) }
        adLoader.fetch()
    }

    override fun pause() {
        interceptors.forEach { it.pause(adLoader) }
        adLoader.pause()
    }

    override fun resume() {
        interceptors.forEach { it.resume(adLoader) }
        adLoader.resume()
    }

    override fun destroy() {
        interceptors.forEach { it.destroy(adLoader) }
        adLoader.destroy()
    }

    override fun reset() {
        interceptors.forEach { it.reset(adLoader) }
        adLoader.reset()
    }

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        interceptors.forEach { it.onAdLoaded(adLoader, networkAd, loadMethod) }
        adLoaderListener?.onAdLoaded(networkAd, loadMethod)
    }

    override fun onFailedToLoadAllTags() {
        interceptors.forEach { it.onFailedToLoadAllTags(adLoader) }
        adLoaderListener?.onFailedToLoadAllTags()
    }
}
