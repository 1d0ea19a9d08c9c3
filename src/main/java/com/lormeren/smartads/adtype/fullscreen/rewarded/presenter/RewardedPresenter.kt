/*
 * Shows one rewarded network ad at a time and turns its viewer callbacks into placement-tagged
 * events for a RewardedPresenterListener. show records the placement, then on the UI thread checks
 * isLoaded, starts a 3000 ms timer and calls presentAd. If the timer's listener fires before
 * onNetworkAdOpened resets it, the ad is reported as AD_DID_NOT_RESPOND. Reward, close and error
 * callbacks end the presentation by clearing the placement, the ad and the timer; clicks do not.
 * An impression count is read from default shared preferences at construction and raised on each
 * open.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import android.app.Activity
import android.preference.PreferenceManager
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import java.security.InvalidParameterException

class RewardedPresenter @Throws(InvalidParameterException::class) constructor(private val currentActivity: Activity?, private val listener: RewardedPresenterListener) :
    RewardNetworkAdViewerListener {
    /**
     * Key in the default SharedPreferences under which the impression count persists across
     * presenter instances.
     */
    private val impressionCountPreferencesKey = "rewarded_ad_impression_count"
    var presentedAd: NetworkAd? = null
    private var placementShown: String? = null
    /**
     * Stays 0 when currentActivity is null, because neither the load nor the increase runs then.
     */
    private var impressionCount: Int = 0
    private val adPresentationStartTimer = StateConsciousTimer(3000L)
    private val logger: SmartAdsLogger = DefaultLogger(RewardedPresenter::class.java.simpleName, AdTypeModel.REWARDED.logValue)

    init {
        logger.verbose("Instantiating RewardedPresenter")
        adPresentationStartTimer.setListener(object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                val presenter = this@RewardedPresenter
                // Reports the error through onPresentingAdError, which also clears the
                // presentation state.
                presenter.onPresentingAdError(presenter.presentedAd!!, presenter.placementShown!!, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_DID_NOT_RESPOND, "onAdOpened not called!"))
            }

        })
        setupImpressionCount()
    }

    fun show(networkAd: NetworkAd, placement: String) {
        logger.debug("Requesting to show ad", networkAd)
        // Set before posting to the UI thread, so isPresenting is true at once and errors raised
        // in the block can reach the listener.
        placementShown = placement
        runOnUIThread {
            try {
                // An ad that is not loaded is reported as AD_EXPIRED through onNetworkAdError,
                // which reaches the listener because placementShown is already set.
                if (networkAd.isLoaded) {
                    presentedAd = networkAd
                    // The timer starts before presentAd, so an open callback that arrives during
                    // presentAd can reset a timer that is already running.
                    adPresentationStartTimer.resume()
                    networkAd.presentAd()
                } else {
                    onNetworkAdError(networkAd, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED, "Ad is not ready (probably expired)"))
                }
            } catch (e: Exception) {
                onNetworkAdError(networkAd, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, e.message))
            }
        }
    }

    /**
     * True from show until a reward, close or error clears placementShown.
     */
    val isPresenting get() = placementShown != null

    fun onPresentingAdError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError) {
        listener.onAdPresentationError(networkAd, placement, error)
        erasePresentationStatus()
    }

    fun destroy() {
        // Only stops the timer; placementShown and presentedAd keep their values.
        adPresentationStartTimer.reset()
    }

    /** NetworkAdViewerListener */
    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.debug("Ad started to present", networkAd)
        increaseImpressionCount()
        // The count is raised even when no placement is set, but the listener hears of the open
        // only during a presentation.
        placementShown?.let {
            adPresentationStartTimer.reset()
            listener.onAdOpened(networkAd, it, impressionCount)
        }
    }

    override fun onNetworkAdRewarded(networkAd: NetworkAd, rewardName: String?, rewardAmount: Int) {
        logger.debug("User was rewarded", networkAd)
        // Passes shouldReward true; the close path below passes false for the same placement.
        placementShown?.let { listener.onAdPresentationFinished(networkAd, it, impressionCount, true) }
        erasePresentationStatus()
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.debug("User closed the ad before reward", networkAd)
        placementShown?.let { listener.onAdPresentationFinished(networkAd, it, impressionCount, false) }
        erasePresentationStatus()
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("User clicked on ad", networkAd)
        // A click does not end the presentation, so later close or reward callbacks still find the
        // placement.
        placementShown?.let { listener.onAdLeaveApplication(networkAd, it, impressionCount) }
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("Ad returned some error", networkAd)
        // With no placement there is nothing to pass to the listener, so the error can only be
        // logged.
        if (placementShown != null) {
            listener.onAdPresentationError(networkAd, placementShown!!, error)
            erasePresentationStatus()
        } else {
            logger.error("Placement Shown is null. Some error occur and it's not possible to notify the listener.")
            logger.error(error.toString())
        }
    }

    private fun erasePresentationStatus() {
        adPresentationStartTimer.reset()
        presentedAd = null
        placementShown = null
    }

    @Synchronized
    private fun setupImpressionCount() {
        // Without an activity the stored count is not read and impressionCount keeps its current
        // value.
        currentActivity?.let {
            val prefs = PreferenceManager.getDefaultSharedPreferences(it)
            impressionCount = prefs.getInt(impressionCountPreferencesKey, 0)
        }
    }

    @Synchronized
    private fun increaseImpressionCount() {
        currentActivity?.let {
            // For example, a stored 4 becomes 5, and that 5 is passed to onAdOpened and saved with
            // apply, which writes asynchronously.
            impressionCount++
            val editor = PreferenceManager.getDefaultSharedPreferences(it).edit()
            editor.putInt(impressionCountPreferencesKey, impressionCount)
            editor.apply()
        }
    }
}
