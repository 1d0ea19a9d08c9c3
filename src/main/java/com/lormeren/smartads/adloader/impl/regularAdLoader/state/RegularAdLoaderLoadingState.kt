/*
 * Active loading state. A success moves to adReadyState and tells the listener how the ad was
 * obtained. Each failure loads the next level, or after the last level starts waiting for a retry.
 * pause keeps the request in flight but hands its results to loadingPausedState.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

class RegularAdLoaderLoadingState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "LOADING"

    override fun pause() {
        regularLoader.currentState = regularLoader.loadingPausedState
    }

    override fun onAdReceived(networkAd: NetworkAd) =
        handleOnAdReceived(networkAd, regularLoader.adReadyState) {
            regularLoader.adLoaderListener?.onAdLoaded(networkAd, LoadMethod.REQUEST)
        }

    override fun onAdReceivedFromCache(
        networkAd: NetworkAd,
        fromLoop: Boolean
    ) {
        // LOOP_CACHE means the ad was already loaded at the level being tried; PRE_LOOP_CACHE
        // means the initial cache search found it.
        val method = when (fromLoop) {
            true -> LoadMethod.LOOP_CACHE
            false -> LoadMethod.PRE_LOOP_CACHE
        }
        handleOnAdReceived(networkAd, regularLoader.adReadyState) {
            regularLoader.adLoaderListener?.onAdLoaded(networkAd, method)
        }
    }

    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) =
        handleOnAdFailed(
            networkAd, errorMessage,
            regularLoader.waitForRetryState,
            regularLoader.loadingState) {

            // handleOnAdFailed has already set loadingNetworkAd to the next level, and the cache
            // search is off. For example, a failure at level 0 of 3 loads level 1.
            regularLoader.loadingNetworkAd?.let { loadingNetworkAd ->
                loadAd(false, loadingNetworkAd)
            }
        }
}
