package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

interface CrazyfallState {
    val name: String

    fun fetchAd()
    fun pause()
    fun resume()
    fun reset()
    fun destroy()
    fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod)
    fun onFailedToLoadAllTags()
    fun onRetryTimerFinished() {}
}

/** Idle: nothing fetched yet. */
class CrazyfallAdLoaderOnState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "ON"

    override fun fetchAd() {
        crazyLoader.currentState = crazyLoader.emptyState
        crazyLoader.regularLoader.fetch()
    }

    override fun pause() {
        crazyLoader.currentState = crazyLoader.pausedState
    }
}

/** Loading, with no ad held yet. */
class CrazyfallAdLoaderEmptyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "EMPTY"

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) =
        handleOnAdReceived(networkAd, loadMethod)

    override fun pause() {
        crazyLoader.regularLoader.pause()
        crazyLoader.currentState = crazyLoader.pausedState
    }
}

/** An ad is held, and a better one is loading right now. */
class CrazyfallAdLoaderAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "AD_READY"

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) =
        handleOnAdReceived(networkAd, loadMethod)

    override fun pause() {
        crazyLoader.regularLoader.pause()
        crazyLoader.currentState = crazyLoader.pausedAdReadyState
    }
}

/** The held ad met a policy: loading has stopped until a reset. */
class CrazyfallAdLoaderBestAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "BEST_AD_READY"
}

/** An ad is held; the retry timer runs before a better one is looked for. */
class CrazyfallAdLoaderWaitForRetryState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "WAIT_FOR_RETRY"

    override fun onRetryTimerFinished() {
        crazyLoader.currentState = crazyLoader.adReadyState
        crazyLoader.regularLoader.fetch()
    }

    override fun pause() {
        crazyLoader.retryTimer.pause()
        crazyLoader.currentState = crazyLoader.pausedWaitForRetryState
    }
}

/** Paused with no ad held; resume goes back to idle when nothing had been fetched. */
class CrazyfallAdLoaderPausedState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "PAUSED"

    override fun resume() {
        val regularLoader = crazyLoader.regularLoader
        regularLoader.resume()
        crazyLoader.currentState =
            if (regularLoader.currentState == regularLoader.onState) crazyLoader.onState else crazyLoader.emptyState
    }
}

/** Paused while an ad is held and a better one was loading. */
class CrazyfallAdLoaderPausedAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "PAUSED_AD_READY"

    override fun resume() {
        crazyLoader.regularLoader.resume()
        crazyLoader.currentState = crazyLoader.adReadyState
    }

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) =
        handleOnAdReceived(networkAd, loadMethod)
}

/** Paused while waiting to retry; the timer is paused too. */
class CrazyfallAdLoaderPausedWaitForRetryState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "PAUSED_WAIT_FOR_RETRY"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.waitForRetryState
        crazyLoader.retryTimer.resume()
    }

    override fun onRetryTimerFinished() {
        crazyLoader.currentState = crazyLoader.pausedWaitForRetryFinishedState
    }
}

/** The retry time ran out while paused: resume looks for a better ad at once. */
class CrazyfallAdLoaderPausedWaitForRetryFinishedState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "PAUSED_WAIT_FOR_RETRY_FINISHED"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.adReadyState
        crazyLoader.regularLoader.fetch()
    }
}
