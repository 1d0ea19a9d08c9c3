package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener

/**
 * Shared base for rewarded network ads. Defined and requested network/tag start out equal, and the
 * type is a rewarded video unless a subclass says otherwise.
 */
abstract class AbstractRewardedVideoNetworkAd(
    override var level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    var adViewerListener: RewardNetworkAdViewerListener?
) : NetworkAd {

    override var adLoaderListener: NetworkAdLoaderListener? = null
    override var definedNetwork: NetworkModel = definedNetwork
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = adUnitId
    override var requestedTag: String = adUnitId
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.REWARDED_VIDEO

    override fun pause() {}

    override fun resume() {}
}
