package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Paused with nothing loading. A fetch asked for meanwhile is kept for the resume. When a level is
 * waiting to load (a failure while paused moved on to it), resume loads it.
 */
class RegularAdLoaderPausedState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    private var fetchRequested = false

    override val name: String
        get() = "PAUSED"

    override fun fetchAd() {
        fetchRequested = true
    }

    override fun resume() {
        val nextAd = regularLoader.loadingNetworkAd
        val fetch = fetchRequested
        fetchRequested = false
        when {
            nextAd != null -> {
                regularLoader.currentState = regularLoader.loadingState
                loadAd(false, nextAd)
            }
            fetch -> {
                regularLoader.currentState = regularLoader.onState
                regularLoader.currentState.fetchAd()
            }
            else -> regularLoader.currentState = regularLoader.onState
        }
    }

    override fun reset() {
        fetchRequested = false
        super.reset()
    }

    override fun destroy() {
        fetchRequested = false
        super.destroy()
    }
}
