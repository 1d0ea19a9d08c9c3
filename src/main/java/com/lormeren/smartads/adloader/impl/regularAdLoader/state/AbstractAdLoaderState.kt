/*
 * Drives one ad request at a time for a RegularAdLoader through a state machine whose states
 * subclass this one and override only the events they react to. loadAd sets loadingNetworkAd and
 * then reports an ad that is already loaded, reports a failure, or starts the network request.
 * Results come back through regularLoader.currentState, and subclasses pass them to
 * handleOnAdReceived or handleOnAdFailed. These two accept only results from the ad being loaded,
 * then change state. A failure moves to the next level, or after the last level starts the retry
 * timer. All shared state lives on regularLoader: loadingNetworkAd, readyNetworkAd, currentState,
 * retryTimer and adLoaderListener.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * States hold no data of their own; every transition assigns regularLoader.currentState instead of
 * returning a state.
 */
abstract class AbstractAdLoaderState(protected val regularLoader: RegularAdLoader) :
    RegularAdLoaderState {

    // region ::RegularAdLoader public usage::
    override fun fetchAd() {}

    override fun pause() {}

    override fun resume() {}

    /**
     * Clears the ads and the retry timer and returns to onState, but keeps adLoaderListener;
     * destroy below also drops the listener.
     */
    override fun reset() {
        regularLoader.logger.verbose("Resetting ${regularLoader.loaderLogIdentifier}")
        internalDestroy()
    }

    override fun destroy() {
        internalDestroy(true)
    }
    // endregion

    // region ::Ad listeners::
    override fun onAdReceived(networkAd: NetworkAd) {}

    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) {}

    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) {}
    // endregion

    // region ::Retry management::
    override fun onRetryTimerFinished() {}
    // endregion

    // region ::Reusable methods::
    protected fun loadAd(
        searchForCachedAd: Boolean = false,
        networkAd: NetworkAd
    ) = runOnUIThread {
        // With the cache search on, the first loaded ad in networkAds order takes the place of the
        // passed ad. For example, if levels 0 and 2 are loaded, level 0 is reported with fromLoop
        // false and no request is made.
        if (searchForCachedAd) {
            regularLoader.logger.debug("Searching for cached ad...")
            val cachedAd = regularLoader.networkAds.firstOrNull { networkAd -> networkAd.isLoaded }
            if (cachedAd != null) {
                regularLoader.loadingNetworkAd = cachedAd
                regularLoader.logger.verbose("Ad level ${cachedAd.level} is cached")
                // Events are sent to currentState rather than to this, so the state that is
                // current when the block runs handles them.
                regularLoader.currentState.onAdReceivedFromCache(cachedAd, false)
                return@runOnUIThread
            }
            regularLoader.logger.verbose("No cached ad was found")
        }

        // Set before any request so that isExpectedNetworkAd accepts this ad's responses.
        regularLoader.loadingNetworkAd = networkAd
        regularLoader.loadingNetworkAd?.let { loadingNetworkAd ->
            try {
                regularLoader.logger.debug("Loading ad", loadingNetworkAd)
                when {
                    // An uninitialized network goes down the failure path, so the loader moves to
                    // the next level or waits for a retry.
                    loadingNetworkAd.isInitialized.not() -> {
                        regularLoader.currentState.onAdFailedToLoad(
                            loadingNetworkAd,
                            "Cannot load: ${loadingNetworkAd.definedNetwork} not initialized"
                        )
                    }
                    loadingNetworkAd.isLoaded -> {
                        regularLoader.logger.debug("Great! Ad already loaded")
                        // fromLoop true marks an ad that was already loaded at the level being
                        // tried, not one found by the cache search.
                        regularLoader.currentState.onAdReceivedFromCache(loadingNetworkAd, true)
                    }
                    else -> {
                        // Only starts the request; no state changes here.
                        loadingNetworkAd.loadAd()
                    }
                }
            } catch (e: Exception) {
                // Any exception while loading becomes a failure, with the exception's string as
                // the message.
                regularLoader.currentState.onAdFailedToLoad(loadingNetworkAd, "$e")
            }
        }
    }

    protected fun handleOnAdReceived(
        networkAd: NetworkAd,
        nextState: RegularAdLoaderState,
        nextAction : () -> Unit = {}
    ) {
        // Responses from any ad other than the current loadingNetworkAd are logged and ignored,
        // for example late responses after a level change or a reset.
        if (isExpectedNetworkAd(networkAd)) {
            regularLoader.readyNetworkAd = networkAd
            regularLoader.loadingNetworkAd = null
            regularLoader.logger.debug("A new ad was loaded", networkAd)
            // The state changes before nextAction runs, so listener callbacks already see the new
            // state.
            regularLoader.currentState = nextState
            nextAction()
        } else {
            regularLoader.logger.verbose(
                "Oops! I'm not expecting ad " +
                        "from ${networkAd.definedTag}. I'm expecting ${regularLoader.loadingNetworkAd?.definedTag}"
            )
        }
    }

    protected fun handleOnAdFailed(
        networkAd: NetworkAd,
        errorMessage : String,
        onShouldWaitNextState : RegularAdLoaderState,
        onShouldNotWaitNextState : RegularAdLoaderState,
        onShouldNotWaitNextAction : () -> Unit = {}
    ) {
        if (isExpectedNetworkAd(networkAd)) {
            regularLoader.logger.debug("Ad failed to load - [error = $errorMessage]", networkAd)

            when {
                // Waits only when the failed ad is at the last level. With 3 ads, a failure at
                // level 2 waits, and a failure at level 1 moves on to level 2.
                shouldWait() -> {
                    regularLoader.loadingNetworkAd = null
                    regularLoader.currentState = onShouldWaitNextState
                    regularLoader.adLoaderListener?.onFailedToLoadAllTags()
                    waitForRetry()
                }
                else -> {
                    // Levels serve as indexes into networkAds; the next level becomes
                    // loadingNetworkAd so the next action can load it.
                    regularLoader.loadingNetworkAd = regularLoader.networkAds[networkAd.level + 1]
                    regularLoader.currentState = onShouldNotWaitNextState
                    onShouldNotWaitNextAction()
                }
            }
        } else {
            regularLoader.logger.verbose(
                "Oops! I'm not expecting ad response " +
                        "from ${networkAd.definedTag}. I'm expecting ${regularLoader.loadingNetworkAd?.definedTag}"
            )
        }
    }
    // endregion

    // region ::Helpers::
    private fun shouldWait(): Boolean =
        regularLoader.loadingNetworkAd?.let { it.level >= regularLoader.networkAds.size - 1 } ?: false

    /**
     * Both tag and level must match the ad being loaded.
     */
    private fun isExpectedNetworkAd(networkAd: NetworkAd) =
        with(networkAd) {
            definedTag == regularLoader.loadingNetworkAd?.definedTag &&
                    level == regularLoader.loadingNetworkAd?.level
        }

    private fun waitForRetry() = runOnUIThread {
        // The delay is logged after the reset, divided by 1000 for seconds; for example, 30000 is
        // shown as 30.
        regularLoader.retryTimer.reset()
        regularLoader.logger.debug(
            "Waiting ${regularLoader.retryTimer.remainingToFinish / 1000} seconds " +
                    "before load ${regularLoader.loaderLogIdentifier} again..."
        )
        // Hands the finished retry timer over to whatever state is current at that time
        regularLoader.retryTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                regularLoader.currentState.onRetryTimerFinished()
            }
        }
        // The timer is resumed only after its listener is set.
        regularLoader.retryTimer.resume()
    }

    /**
     * Used by reset and destroy; only destroy passes true.
     */
    private fun internalDestroy(destroyAdLoaderListener: Boolean = false) {
        with(regularLoader) {
            logger.verbose("Destroying ${loaderLogIdentifier}")
            loadingNetworkAd = null
            readyNetworkAd = null
            retryTimer.reset()
            // Always returns to onState, whatever the current state is.
            currentState = regularLoader.onState
            if (destroyAdLoaderListener) {
                adLoaderListener = null
            }
        }
    }
    // endregion
}
