/*
 * Sets out one network ad: its requested and defined network and tag, reward type, level, load and
 * initialization state, and an optional loader listener. It also has calls to load, present,
 * reset, pause, resume and destroy the ad.
 */
package com.lormeren.smartads.networkAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel

interface NetworkAd {
    var requestedNetwork: NetworkModel
    var requestedTag: String
    var definedNetwork: NetworkModel
    var definedTag: String
    var rewardedType: RewardedTypeModel
    var level: Int
    val isLoaded: Boolean
    val isInitialized: Boolean
    var adLoaderListener: NetworkAdLoaderListener?
    @Throws(UnsupportedOperationException::class)
    fun loadAd()
    fun presentAd()
    fun reset()
    fun pause()
    fun resume()
    fun selfDestroy()
}
