/*
 * Caps how many load requests each configured network may make, then blocks that network until a
 * cooldown timer frees it. Per-network limits come from networkConfig, and live counters sit in
 * networkStatus, with one Status per configured network built in init. canRequestAd checks the
 * counter, and request increments it and starts the cooldown once the cap is hit. A timer expiry
 * or a present replaces the Status with a fresh one. Networks absent from the config are never
 * limited.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class NetworkRequestCounterController(
    private val networkConfig: Map<NetworkModel, RequestCounterModel>,
    adType: String? = null,
    logger: SmartAdsLogger? = null) : AbstractNetworkAdInterceptor() {

    private val logger = logger ?: DefaultLogger(NetworkRequestCounterController::class.java.simpleName, adType)

    val networkStatus: MutableMap<NetworkModel, Status> = mutableMapOf()

    init {
        networkConfig.entries.forEach {
            networkStatus[it.key] = Status(it.value.cooldownInSec * 1000L)
        }
    }

    override fun canRequestAd(networkAd: NetworkAd): Boolean {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfiguration = networkConfig[networkAd.definedNetwork]
        return if (networkConfiguration != null && status != null) {
            // Example: with maxRequests 3, requests one to three pass while the counter is 0, 1
            // and 2, and the fourth is denied while the counter sits at 3.
            val canRequest = status.currentRequest < networkConfiguration.maxRequests
            if (!canRequest) {
                logger.debug(
                    "Max number of requests (${networkConfiguration.maxRequests}) reached " +
                            "for network ${networkAd.definedNetwork.jsonName}. Waiting ${networkConfiguration.cooldownInSec} " +
                            "seconds to allow the network to load again. Remaining: ${status.timer.remainingToFinish / 1000} sec"
                )
            }
            canRequest
        } else true
    }

    override fun request(networkAd: NetworkAd) {

        val status = networkStatus[networkAd.definedNetwork]
        val networkConfiguration = networkConfig[networkAd.definedNetwork]
        if (networkConfiguration != null && status != null) {
            status.incrementRequests()
            // The equality check starts the timer exactly on the request that reaches the cap.
            // With maxRequests 3 and a 30 second cooldown, it starts on the third request and
            // frees the network 30 s later.
            if (networkConfiguration.maxRequests == status.currentRequest) {
                logger.verbose("Maximum requests reached. Resetting in: ${networkConfiguration.cooldownInSec} sec")
                status.timer.listener = object : StateConsciousTimer.ConsciousTimerListener {
                    override fun onTimerFinished() {
                        // The listener captures this networkAd, so the reset on expiry targets
                        // that ad's defined network.
                        reset(networkAd, "cooldown reached")
                    }
                }
                status.timer.resume()
            }
        }
    }

    override fun present(networkAd: NetworkAd) {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfiguration = networkConfig[networkAd.definedNetwork]
        if (networkConfiguration != null && status != null) {
            reset(networkAd, "ad impression")
        }
    }

    fun reset(networkAd: NetworkAd, reason: String) {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfiguration = networkConfig[networkAd.definedNetwork]
        if (networkConfiguration != null && status != null) {
            logger.verbose("Resetting network (${networkAd.definedNetwork.jsonName}) requests. Reason: $reason")
            status.timer.reset()
            // Replacing the Status rather than zeroing the counter also gives the network a new
            // timer with no listener attached. The old timer is reset before it is dropped.
            networkStatus[networkAd.definedNetwork] = Status((networkConfiguration.cooldownInSec * 1000).toLong())
        }
    }

    override fun selfDestroy() {
        networkStatus.entries.forEach {
            it.value.timer.reset()
        }
    }

    class Status(cooldownInMs: Long) {

        internal var timer: StateConsciousTimer = StateConsciousTimer(cooldownInMs)
        internal var currentRequest = 0

        fun incrementRequests() {
            this.currentRequest += 1
        }
    }
}
