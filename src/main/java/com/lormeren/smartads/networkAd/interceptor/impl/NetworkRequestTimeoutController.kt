/*
 * Fails a network load that takes longer than a set number of seconds. request remembers the ad
 * and starts a single timer. A finished or failed load clears the ad and resets the timer, while
 * destroy and selfDestroy only reset it. If the timer fires first, the ad is reset on the UI
 * thread, a TIMEOUT error is sent to its listener, and a timeout event is dispatched unless the
 * device is offline.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class NetworkRequestTimeoutController(
    private val networkRequestTimeoutInSec: Int,
    private val adType: AdTypeModel,
    logger: SmartAdsLogger? = null,
    private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance()) :
    AbstractNetworkAdInterceptor(), StateConsciousTimer.ConsciousTimerListener {

    private val logger = logger
        ?: DefaultLogger(NetworkRequestTimeoutController::class.java.simpleName, adType.logValue)
    private val requestTimer = StateConsciousTimer(networkRequestTimeoutInSec.toLong() * 1000L)
    /**
     * This holds only the most recently requested ad, because one timer serves every request.
     */
    private var currentAd: NetworkAd? = null

    init { requestTimer.listener = this }

    override fun request(networkAd: NetworkAd) {
        this.currentAd = networkAd
        requestTimer.resume()
    }

    override fun destroy(networkAd: NetworkAd) {
        requestTimer.reset()
    }

    override fun onTimerFinished() {
        runOnUIThread {
            logger.verbose("NetworkModel timeout reached ($networkRequestTimeoutInSec sec). Resetting network...")
            requestTimer.reset()
            // When driven by InterceptableNetworkAd, currentAd is the wrapper. reset() then passes
            // through every interceptor's canReset check, and the error goes directly to the
            // wrapper's kept listener.
            currentAd?.run {
                reset()
                adLoaderListener?.onNetworkFailedLoadAd(this,
                    NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.TIMEOUT, "SmartAds timeout"))

                when (val connectionStatus = ConnectionHelper.getConnectionStatus()) {
                    // Offline devices send no timeout event. Any other connection status is
                    // reported together with the configured timeout.
                    ConnectionHelper.ConnectionStatus.OFFLINE -> { }
                    else -> {
                        this@NetworkRequestTimeoutController.sendEvent(eventDispatcher, logger,
                            "AdvertisingEvent_RequestTimeout", CustomEventHelper.buildTimeoutParamMap(
                            this, adType, connectionStatus, networkRequestTimeoutInSec))
                    }
                }
            }
        }
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        currentAd = null
        requestTimer.reset()
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        currentAd = null
        requestTimer.reset()
    }

    override fun selfDestroy() {
        requestTimer.reset()
    }

    override fun toString(): String {
        return "NetworkRequestTimeoutController@${this.hashCode()} [time configured = $networkRequestTimeoutInSec][adType = ${adType.logValue}]"
    }
}
