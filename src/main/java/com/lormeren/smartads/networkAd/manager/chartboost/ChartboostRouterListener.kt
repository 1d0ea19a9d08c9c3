/*
 * Callbacks a Chartboost ad delivers to its owner: loaded, failed to load with a typed error,
 * opened, closed and left the application.
 */
package com.lormeren.smartads.networkAd.manager.chartboost

import com.lormeren.smartads.networkAd.NetworkAdRequestError

interface ChartboostRouterListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: NetworkAdRequestError)
    fun onAdOpened()
    fun onAdClosed()
    fun onAdLeftApplication()
}
