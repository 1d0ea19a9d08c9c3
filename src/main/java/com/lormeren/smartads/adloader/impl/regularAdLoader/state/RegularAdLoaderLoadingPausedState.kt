/*
 * Handles results of a request that was in flight when the loader was paused. Success goes to
 * pausedReadyState without notifying the listener. A failure either waits for a retry while paused
 * or goes to pausedState without loading the next level.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

class RegularAdLoaderLoadingPausedState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "PAUSED_WAITING"

    /**
     * No new request is made; the pending request's result is handled by loadingState.
     */
    override fun resume() {
        regularLoader.currentState = regularLoader.loadingState
    }

    override fun onAdReceived(networkAd: NetworkAd) =
        handleOnAdReceived(networkAd, regularLoader.pausedReadyState)

    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) =
        handleOnAdReceived(networkAd, regularLoader.pausedReadyState)

    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) =
        handleOnAdFailed(
            networkAd, errorMessage,
            regularLoader.pausedWaitForRetry,
            regularLoader.pausedState)
}
