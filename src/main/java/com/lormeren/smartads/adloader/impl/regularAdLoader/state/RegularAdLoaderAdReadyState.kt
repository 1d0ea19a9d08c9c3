package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * An ad was loaded and handed to the listener. The loader stays here until it is reset.
 */
class RegularAdLoaderAdReadyState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "AD_READY"
}
