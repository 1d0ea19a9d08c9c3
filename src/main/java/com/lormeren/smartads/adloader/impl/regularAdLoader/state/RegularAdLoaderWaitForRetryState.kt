package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Every level failed; the retry timer runs, and when it ends the loop starts again from the first
 * level.
 */
class RegularAdLoaderWaitForRetryState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "WAIT_FOR_RETRY"

    override fun onRetryTimerFinished() {
        regularLoader.currentState = regularLoader.loadingState
        loadAd(regularLoader.searchForCachedAd, regularLoader.networkAds[0])
    }

    override fun pause() {
        regularLoader.retryTimer.pause()
        regularLoader.currentState = regularLoader.pausedWaitForRetry
    }
}
