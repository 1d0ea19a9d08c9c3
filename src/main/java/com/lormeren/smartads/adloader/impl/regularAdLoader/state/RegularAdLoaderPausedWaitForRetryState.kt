package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Paused while waiting to retry. Resume lets the timer go on; if it ran out meanwhile, the first
 * level is waiting to load and resume loads it.
 */
class RegularAdLoaderPausedWaitForRetryState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "PAUSED_WAIT_FOR_RETRY"

    override fun resume() {
        regularLoader.currentState = regularLoader.waitForRetryState
        regularLoader.retryTimer.resume()
    }

    override fun onRetryTimerFinished() {
        regularLoader.loadingNetworkAd = regularLoader.networkAds[0]
        regularLoader.currentState = regularLoader.pausedState
    }
}
