/*
 * Callbacks for one MoPub ad unit, which the router calls with the ad unit id already removed;
 * completion passes the reward amount and label.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.mopub.mobileads.MoPubErrorCode

interface MoPubRewardedVideoRouterListener{
    fun onRewardedVideoLoadSuccess()
    fun onRewardedVideoLoadFailure(errorCode: MoPubErrorCode)
    fun onRewardedVideoStarted()
    fun onRewardedVideoPlaybackError(errorCode: MoPubErrorCode)
    fun onRewardedVideoClicked()
    fun onRewardedVideoClosed()
    fun onRewardedVideoCompleted(rewardAmount: Int, rewardName: String)
}
