/*
 * Defines the callbacks a placement's owner registers with UnityAdsRouter; only onAdSkipped has a
 * default, an empty body.
 */
package com.lormeren.smartads.networkAd.manager.unityAd

interface UnityAdsRouterListener {
    fun onAdOpened()
    fun onAdLoaded()
    fun onAdSkipped() {}
    fun onAdClosed()
    fun onAdLeftApplication()
    fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String)
    fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String)
}
