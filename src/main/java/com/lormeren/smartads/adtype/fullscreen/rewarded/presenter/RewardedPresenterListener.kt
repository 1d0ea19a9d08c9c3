package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * Event-driven calls are made only while a placement is set. Both finish and error clear it, so
 * each show ends at most once through these events. impressions is the count persisted across
 * runs, and it already includes the current open.
 */
interface RewardedPresenterListener {

    /**
     * Called when the network ad started to present to the user
     * @param networkAd the network ad
     * @param placement the placement to where the network ad was shown
     * @param impressions the number of impressions for the given ad type
     */
    fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int)

    /**
     * Called when the the network ad finished the presentation for the given placement
     * @param networkAd the network ad
     * @param placement the placement to where the network ad was shown
     * @param impressions the number of impressions for the given ad type
     * @param shouldReward whether the user should be rewarded
     */
    fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int, shouldReward: Boolean)

    /**
     * Called when the network ad could not properly finish its presentation for the given placement
     * @param networkAd the network ad
     * @param placement the placement to where the network ad was shown
     * @param error a network ad error response
     */
    fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError)

    /**
     * Called when the the user leaves the app because of a click on the network ad
     * @param networkAd the network ad
     * @param placement the placement to where the network ad was shown
     * @param impressions the number of impressions for the given ad type
     */
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int)
}
