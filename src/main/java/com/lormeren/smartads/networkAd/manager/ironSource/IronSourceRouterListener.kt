/*
 * Callbacks that IronSourceRouter forwards for one instance id. Interstitial listeners receive the
 * shared load, open, close, click and show-failure events, and rewarded listeners also receive a
 * reward callback.
 */
package com.lormeren.smartads.networkAd.manager.ironSource

import com.lormeren.smartads.networkAd.NetworkAdRequestError

interface IronSourceRouterListener {

    fun onAdLoaded()
    fun onAdFailedToLoad(error: NetworkAdRequestError)
    fun onAdOpened()
    fun onAdClosed()
    fun onAdLeftApplication()
    fun onAdShowFailed(message: String)

    interface InterstitialListener : IronSourceRouterListener

    interface RewardedListener : IronSourceRouterListener {
        fun onAdRewarded()
    }
}
