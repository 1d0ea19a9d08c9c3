package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * This adds the reward event. RewardedPresenter treats the reward as the end of a presentation,
 * just like a close.
 */
interface RewardNetworkAdViewerListener : NetworkAdViewerListener {

    /**
     * Called whenever the network ad was, in fact, rewarded
     * @param networkAd the network ad
     * @param rewardName the reward name
     * @param rewardAmount the reward amount
     */
    fun onNetworkAdRewarded(networkAd: NetworkAd, rewardName: String?, rewardAmount: Int)
}
