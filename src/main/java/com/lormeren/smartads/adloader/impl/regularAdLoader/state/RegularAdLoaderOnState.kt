package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Idle: nothing is loading and no ad is held. A fetch starts the loop from the first level.
 */
class RegularAdLoaderOnState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "ON"

    override fun fetchAd() {
        regularLoader.currentState = regularLoader.loadingState
        loadAd(regularLoader.searchForCachedAd, regularLoader.networkAds[0])
    }

    override fun pause() {
        regularLoader.currentState = regularLoader.pausedState
    }
}
