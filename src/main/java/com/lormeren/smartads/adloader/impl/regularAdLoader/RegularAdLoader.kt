package com.lormeren.smartads.adloader.impl.regularAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderOnState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderWaitForRetryState
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * Every public call and network event goes to currentState. The loader registers itself as the
 * listener of each network ad it is given.
 */
class RegularAdLoader(
    networkAds: List<NetworkAd>,
    retryIntervalInSec: Int,
    val searchForCachedAd: Boolean = true,
    override var adLoaderListener: AdLoaderListener?,
    override val adType: AdTypeModel,
    adLoaderLogger: SmartAdsLogger? = null
) : AdLoader, NetworkAdLoaderListener {

    //region Configurable Variables
    override var networkAds: List<NetworkAd> = networkAds
    /**
     * This is read once, when the default logger is built. Changing it later does not rename that
     * logger.
     */
    override var loaderLogIdentifier: String = "RegularLoader"
    //endregion

    //region Data Members
    //region States
    val onState: RegularAdLoaderState = RegularAdLoaderOnState(this)
    /**
     * Each state is built once around this loader and reused. A transition only reassigns
     * currentState.
     */
    val loadingState: RegularAdLoaderState = RegularAdLoaderLoadingState(this)
    val adReadyState: RegularAdLoaderState = RegularAdLoaderAdReadyState(this)
    val pausedState: RegularAdLoaderState = RegularAdLoaderPausedState(this)
    val loadingPausedState: RegularAdLoaderState = RegularAdLoaderLoadingPausedState(this)
    val pausedWaitForRetry: RegularAdLoaderState = RegularAdLoaderPausedWaitForRetryState(this)
    val pausedReadyState: RegularAdLoaderState = RegularAdLoaderPausedReadyState(this)
    val waitForRetryState: RegularAdLoaderState = RegularAdLoaderWaitForRetryState(this)
    //endregion

    var logger: SmartAdsLogger = adLoaderLogger ?: DefaultLogger(javaClass.simpleName, adType.logValue, "{$loaderLogIdentifier}")

    var readyNetworkAd: NetworkAd? = null
    var loadingNetworkAd: NetworkAd? = null
    var retryTimer:StateConsciousTimer

    var currentState: RegularAdLoaderState = onState

    //endregion

    //region Constructors
    init {
        // Property initializers run first, so the states and logger already exist when an empty
        // list throws here.
        if (networkAds.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one item")
        }

        // The value is widened to Long before multiplying, so large second counts cannot overflow
        // Int. For example, 30 becomes 30000 ms.
        retryTimer = StateConsciousTimer(retryIntervalInSec.toLong() * 1000)

        setListeners()
    }
    //endregion

    //region Public Interface Methods

    //region AdLoader
    /**
     * Method that, when called, instructs this AdLoader to try to load an ad.
     */
    override fun fetch() {
        currentState.fetchAd()
    }

    /**
     * Instructs the AdLoader to pause its current behaviour, such as waiting for next iteration
     * to fetch ads.
     */
    override fun pause() {
        logger.verbose("Pausing - [current state = ${currentState.name}]")
        currentState.pause()
    }

    /**
     * Instructs the AdLoader to resume its current behaviour, if it is paused.
     */
    override fun resume() {
        logger.verbose("Resuming - [current state = ${currentState.name}]")
        currentState.resume()
    }

    /**
     * Destroys this loader.
     */
    override fun destroy() {
        currentState.destroy()
    }

    /**
     * Resets this loader.
     */
    override fun reset() {
        currentState.reset()
    }

    //endregion

    //region NetworkAdLoaderListener
    /**
     * Method called when `networkAd` emits an event saying that it has loaded, and is now ready
     * to provide an Ad upon external request
     */
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        // The state decides whether a loaded ad is used or ignored.
        currentState.onAdReceived(networkAd)
    }

    /**
     * Method called when `networkAd` emits an event saying that it has failed to load
     * a new Ad
     */
    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        // Only the error's message reaches the state.
        currentState.onAdFailedToLoad(networkAd, error.msg)
    }

    //endregion

    //endregion

    //region Helpers

    /**
     * Sets the listeners for ourselves to all of the network ad wrappers owned by this loader
     */
    private fun setListeners() {
       // This runs only from init. A list assigned to networkAds later is not registered here.
       networkAds.forEach { it.adLoaderListener = this }
    }
    //endregion
}
