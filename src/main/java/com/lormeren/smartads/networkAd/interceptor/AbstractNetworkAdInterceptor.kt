/*
 * Base for network-ad interceptors. For each of request, present, pause, resume, reset and destroy
 * it pairs a boolean can- check with an action. It also adds the two loader-listener callbacks and
 * selfDestroy. Here every check returns true and every other body is empty.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * Allows everything and does nothing, so a subclass overrides only what it watches.
 */
open class AbstractNetworkAdInterceptor : NetworkAdInterceptor {
    /**
     * A subclass can override a check without its action, or an action without its check.
     */
    override fun canRequestAd(networkAd: NetworkAd) = true
    override fun request(networkAd: NetworkAd) {}
    override fun canPresentAd(networkAd: NetworkAd) = true
    override fun present(networkAd: NetworkAd) {}
    override fun canPause(networkAd: NetworkAd) = true
    override fun pause(networkAd: NetworkAd) {}
    override fun canResume(networkAd: NetworkAd) = true
    override fun resume(networkAd: NetworkAd) {}
    override fun canReset(networkAd: NetworkAd) = true
    override fun reset(networkAd: NetworkAd) {}
    override fun canDestroy(networkAd: NetworkAd) = true
    override fun destroy(networkAd: NetworkAd) {}
    /**
     * These callbacks return nothing, so an override can only react to load results, not change
     * them.
     */
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {}
    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {}
    override fun selfDestroy() {}
}
