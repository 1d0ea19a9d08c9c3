/*
 * Wraps a NetworkAd so that a list of interceptors can veto and observe its lifecycle. Every
 * property reads and writes straight through to the wrapped ad except adLoaderListener, which is
 * kept here. Each action first asks every interceptor for permission, and only if all agree are
 * their hooks run in list order and the wrapped ad acted on. Load results flow from the wrapped ad
 * into this wrapper, then to each interceptor and finally to the kept listener, always passing the
 * wrapper rather than the inner ad.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError

class InterceptableNetworkAd(
    val networkAd: NetworkAd,
    private val interceptors: List<NetworkAdInterceptor>
) : NetworkAd, NetworkAdLoaderListener {

    override var level: Int
        get() = networkAd.level
        set(value) { networkAd.level = value }

    /**
     * This is initialised before the init block, so it captures the wrapped ad's original listener
     * before that field is overwritten with this wrapper. If it were moved below init, the wrapper
     * would become its own listener and the load callbacks would call themselves.
     */
    override var adLoaderListener: NetworkAdLoaderListener? = networkAd.adLoaderListener

    override var requestedNetwork: NetworkModel
        get() = networkAd.requestedNetwork
        set(value) {
            networkAd.requestedNetwork = value
        }

    override var definedNetwork: NetworkModel
        get() = networkAd.definedNetwork
        set(value) { networkAd.definedNetwork = value }

    override var definedTag: String
        get() = networkAd.definedTag
        set(value) { networkAd.definedTag = value }

    override var requestedTag: String
        get() = networkAd.requestedTag
        set(value) { networkAd.requestedTag = value }

    override var rewardedType: RewardedTypeModel
        get() = networkAd.rewardedType
        set(value) { networkAd.rewardedType = value }

    override val isLoaded: Boolean
        get() = networkAd.isLoaded

    override val isInitialized: Boolean
        get() = networkAd.isInitialized

    // The wrapped ad reports its load results to this wrapper, which forwards them to the original listener
    init {
        networkAd.adLoaderListener = this
    }

    override fun loadAd() {
        // An empty interceptor list makes all() true, so the ad loads unconditionally. A single
        // denial skips every request hook and reports an OTHER error to the listener instead of
        // throwing.
        if (interceptors.all { it.canRequestAd(this) }) {
            interceptors.forEach { it.request(this) }
            networkAd.loadAd()
        } else {
            adLoaderListener?.onNetworkFailedLoadAd(
                this,
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    "Could not request ad due to an interceptor deny"
                )
            )
        }
    }

    override fun presentAd() {
        if (interceptors.all { it.canPresentAd(this) }) {
            interceptors.forEach { it.present(this) }
            networkAd.presentAd()
        } else {
            // Unlike loadAd, a denied presentation is signalled by throwing, not through the
            // listener.
            throw RuntimeException()
        }
    }

    /**
     * pause, resume, reset and selfDestroy follow the same veto pattern, but they silently do
     * nothing when any interceptor denies.
     */
    override fun pause() {
        if (interceptors.all { it.canPause(this) }) {
            interceptors.forEach { it.pause(this) }
            networkAd.pause()
        }
    }

    override fun resume() {
        if (interceptors.all { it.canResume(this) }) {
            interceptors.forEach { it.resume(this) }
            networkAd.resume()
        }
    }

    override fun reset() {
        if (interceptors.all { it.canReset(this) }) {
            interceptors.forEach { it.reset(this) }
            networkAd.reset()
        }
    }

    override fun selfDestroy() {
        if (interceptors.all { it.canDestroy(this) }) {
            interceptors.forEach { it.destroy(this) }
            networkAd.selfDestroy()
        }
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        // Interceptors are told first and receive this wrapper; the listener also receives this
        // wrapper.
        interceptors.forEach { it.onNetworkFinishLoadAd(this) }
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        interceptors.forEach { it.onNetworkFailedLoadAd(this, error) }
        adLoaderListener?.onNetworkFailedLoadAd(this, error)
    }
}
