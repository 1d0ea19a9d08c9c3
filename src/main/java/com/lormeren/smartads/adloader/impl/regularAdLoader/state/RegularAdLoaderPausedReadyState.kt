package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * An ad arrived while paused. The listener hears of it only on resume.
 */
class RegularAdLoaderPausedReadyState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "PAUSED_READY"

    override fun resume() {
        regularLoader.currentState = regularLoader.adReadyState
        regularLoader.readyNetworkAd?.let {
            regularLoader.adLoaderListener?.onAdLoaded(it, LoadMethod.REQUEST)
        }
    }
}
