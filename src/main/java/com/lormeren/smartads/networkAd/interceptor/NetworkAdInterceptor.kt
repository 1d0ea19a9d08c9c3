package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * Sees every call made to an InterceptableNetworkAd: the can* checks may deny it, and the others
 * are told before the wrapped ad acts.
 */
interface NetworkAdInterceptor {
    fun canRequestAd(networkAd: NetworkAd): Boolean
    fun request(networkAd: NetworkAd)
    fun canPresentAd(networkAd: NetworkAd): Boolean
    fun present(networkAd: NetworkAd)
    fun canPause(networkAd: NetworkAd): Boolean
    fun pause(networkAd: NetworkAd)
    fun canResume(networkAd: NetworkAd): Boolean
    fun resume(networkAd: NetworkAd)
    fun canReset(networkAd: NetworkAd): Boolean
    fun reset(networkAd: NetworkAd)
    fun canDestroy(networkAd: NetworkAd): Boolean
    fun destroy(networkAd: NetworkAd)
    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)
    fun selfDestroy()
}
