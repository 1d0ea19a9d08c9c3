/*
 * Holds the behaviour that the crazyfall loader's states share: reset, destroy and handling a
 * newly received ad. When an ad arrives, handleOnAdReceived stores it and reports it, then picks
 * the next state. It moves to bestAdReadyState if any satisfaction policy is met. For a pre-loop
 * cached ad it moves to adReadyState and fetches again at once. Otherwise it moves to
 * waitForRetryState and starts the retry timer. In the last two cases the regular loader is
 * rebuilt over only the network ads before the current ad's level, and both reset and destroy
 * return crazyLoader to onState.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

abstract class AbstractCrazyfallAdLoaderState(val crazyLoader: CrazyfallAdLoader) : CrazyfallState {
    override fun reset() {
        crazyLoader.logger.debug("Resetting ${crazyLoader.loaderLogIdentifier} with all networks")

        // Passing false keeps adLoaderListener attached, so a reset loader still reports to its
        // owner.
        internalDestroy(false)

        // Recreate the loader
        recreateRegularLoader(null)
    }

    override fun destroy() {
        internalDestroy(true)
    }

    override fun onRetryTimerFinished() {
        super.onRetryTimerFinished()
    }

    override fun onFailedToLoadAllTags() {
        crazyLoader.adLoaderListener?.onFailedToLoadAllTags()
    }

    override fun fetchAd() {
        // Do nothing
    }

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        // Do nothing
    }

    override fun pause() {
        // Do nothing
    }

    override fun resume() {
        // Do nothing
    }

    fun handleOnAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        crazyLoader.currentAd = networkAd
        crazyLoader.adLoaderListener?.onAdLoaded(networkAd, loadMethod)

        // Every policy is evaluated rather than stopping at the first match, so the log lists all
        // the policies that were met.
        val satisfiedPolicies = crazyLoader.satisfactionPolicies.filter { it.isMet(networkAd) }
        if (satisfiedPolicies.isNotEmpty()) {
            crazyLoader.logger.debug(
                "Stopping crazyfall. Policies met (${satisfiedPolicies.size}): ${satisfiedPolicies.map { it.description() }}",
                networkAd
            )
            // The search ends here, and the regular loader is neither destroyed nor restarted.
            crazyLoader.currentState = crazyLoader.bestAdReadyState
        } else if (loadMethod == AdLoaderListener.LoadMethod.PRE_LOOP_CACHE) {
            crazyLoader.currentState = crazyLoader.adReadyState

            // Cached ad was set so, create a new regular loader instance and start loading
            // automatically
            crazyLoader.regularLoader.destroy()
            crazyLoader.logger.debug("Restarting loader immediately")
            // Create a new one from the highest level
            recreateRegularLoader(crazyLoader.currentAd)
            // A cached ad starts the search for a better ad at once, with no retry wait.
            crazyLoader.regularLoader.fetch()
        } else {
            crazyLoader.currentState = crazyLoader.waitForRetryState

            crazyLoader.regularLoader.destroy()
            // Create a new one from the current (highest level)
            recreateRegularLoader(crazyLoader.currentAd)
            waitForTry()
        }
    }

    private fun waitForTry() {
        // The timer is reset before its listener is set and it is resumed, so each wait lasts the
        // full interval.
        runOnUIThread {
            crazyLoader.retryTimer.reset()
            crazyLoader.logger.debug(
                "Waiting ${(crazyLoader.retryTimer.remainingToFinish / 1000)}" +
                        " seconds before trying to load a better ad..."
            )
            crazyLoader.retryTimer.setListener { crazyLoader.onRetryTimerFinished() }
            crazyLoader.retryTimer.resume()
        }
    }

    private fun recreateRegularLoader(startingNetworkAd: NetworkAd?) {
        // If the current ad has level 3, subList(0, 3) keeps indices 0 to 2, so only those ads are
        // tried next; a null start keeps the whole list.
        val adList =
            if (startingNetworkAd == null) crazyLoader.networkAds else crazyLoader.networkAds.subList(0, startingNetworkAd.level)

        crazyLoader.createRegularLoader(adList, startingNetworkAd == null)
    }

    private fun internalDestroy(destroyAdLoaderListener: Boolean) {
        crazyLoader.logger.debug("Destroying ${crazyLoader.loaderLogIdentifier}")

        // Destroy the RegularAdLoader
        crazyLoader.regularLoader.destroy()
        crazyLoader.retryTimer.reset()

        // Update state to initial
        crazyLoader.currentState = crazyLoader.onState
        crazyLoader.currentAd = null

        // Only destroy clears the listener.
        if (destroyAdLoaderListener) {
            // Clear the listener
            crazyLoader.adLoaderListener = null
        }
    }
}
