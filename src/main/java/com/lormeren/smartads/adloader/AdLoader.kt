package com.lormeren.smartads.adloader

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Loads ads from a list of network ads, in list order, and tells its listener about the results.
 */
interface AdLoader {
    var adLoaderListener: AdLoaderListener?
    val adType: AdTypeModel
    var networkAds: List<NetworkAd>
    var loaderLogIdentifier: String

    fun fetch()
    fun pause()
    fun resume()
    fun destroy()
    fun reset()
}
