/*
 * The events each RegularAdLoader state handles: caller commands, load results from a network or
 * the cache, and the retry timer's end.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.networkAd.NetworkAd

interface RegularAdLoaderState {
    val name: String

    fun fetchAd()
    fun pause()
    fun resume()
    fun reset()
    fun destroy()
    fun onAdReceived(networkAd: NetworkAd)
    fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean)
    fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String)
    fun onRetryTimerFinished()
}
