package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.SmartStandardPosition.OffsetUnit
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard.ExhibitionState
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.StateConsciousTimer.ConsciousTimerListener
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd

/** [StandardRunningState] is the state used when ad is being showed. */
internal class StandardRunningState(
    presenter: StandardPresenter,
    private val refreshIntervalInSec: Int
) : AbstractStandardState(presenter), ConsciousTimerListener {

    override val name: String = "Running State"
    /**
     * Multiplying by a Long keeps the product in Long, so 30 seconds becomes 30000 ms without Int
     * overflow for large intervals.
     */
    internal val adTimer = StateConsciousTimer(refreshIntervalInSec * 1000L) // Need milliseconds

    init {
        adTimer.listener = this
    }

    /**
     * Updates the AdView and tries to present it on screen.
     */
    override fun updateNetworkAd(networkAd: OnExhibitionStandard) {
        runOnUIThread {
            super.updateNetworkAd(networkAd)
            tryToShowAd(networkAd)
        }
    }

    /**
     * Updates the offset of the ad.
     */
    override fun updateOffset(leftOffset: Int, offsetUnit: OffsetUnit) = runOnUIThread {
        // An unchanged offset returns early, which skips the log and the re-layout.
        if (presenter.leftOffset == leftOffset) {
            return@runOnUIThread
        }
        presenter.logger.verbose("Updating offset: [leftOffset = $leftOffset]")
        super.updateOffset(leftOffset, offsetUnit)
        presenter.readyNetworkAd?.run { updateAdPosition(view) }
    }

    /**
     * Updates the position of the ad.
     */
    override fun updatePosition(position: SmartStandardPosition) = runOnUIThread {
        // An unchanged position returns early, which skips the log and the re-layout.
        if (presenter.position == position) {
            return@runOnUIThread
        }
        presenter.logger.verbose("Updating position: ${position.name}")
        super.updatePosition(position)
        presenter.readyNetworkAd?.run { updateAdPosition(view) }
    }

    /**
     * Pauses the current ad display and moves the state to [StandardPausedState].
     */
    override fun pause() = changeState(presenter.pausedState) {
        stopAdPresentation("Pausing")
    }

    /**
     * Shows the container and tries to show the ready ad.
     */
    override fun onContainerBecameAvailable() {
        // The container is made visible before the ad is shown so the ad does not appear inside a
        // hidden container.
        setContainerVisible(visible = true)
        tryToShowAd(presenter.readyNetworkAd)
    }

    /**
     * Stops the ad display and moves the state to the blocked state.
     */
    override fun onContainerBecameUnavailable() {
        changeState(presenter.blockedState) {
            stopAdPresentation("Blocking")
        }
    }

    /**
     * Moves the current state to [StandardDisabledState].
     */
    override fun disable() {
        changeState(presenter.disabledState) {
            stopAdPresentation("Disabling")
        }
    }

    /**
     * Informs the listener when refreshInterval seconds has passed.
     */
    override fun onTimerFinished() {
        presenter.logger.debug(
            "Ad visualization length ($refreshIntervalInSec sec) reached",
            presenter.readyNetworkAd as NetworkAd?
        )
        // Once expired, the ad takes the continue path if shown again, so the start event is not
        // sent twice.
        presenter.readyNetworkAd?.state = ExhibitionState.SHOWING_EXPIRED
        presenter.listener.onAdPresentationTimeFinish()
    }

    /**
     * Listens when the ad left the application.
     */
    override fun onAdLeftApplication(networkAd: StandardNetworkAd) =
        presenter.listener.onAdLeaveApplication(networkAd, "INGAME_SP")

    /**
     * Listens when the ad has been clicked.
     */
    override fun onAdOpened(networkAd: StandardNetworkAd) =
        presenter.listener.onAdPresentationClick(networkAd, "INGAME_SP")

    /**
     * Listens when the ad has been closed after being clicked.
     */
    override fun onAdClosed(networkAd: StandardNetworkAd) =
        presenter.listener.onAdPresentationClose(networkAd, "INGAME_SP")

    /**
     * Destroys the state and resets the timer.
     */
    override fun destroy() {
        super.destroy()
        adTimer.reset()
    }

    fun tryToShowAd(networkAd: OnExhibitionStandard?) {
        runOnUIThread {
            if (networkAd != null) {
                // Only NOT_STARTED restarts the timer and notifies the listener. SHOWING and
                // SHOWING_EXPIRED resume the timer with its remaining time and send no new start
                // event.
                when (networkAd.state) {
                    ExhibitionState.NOT_STARTED -> presentAd(networkAd)
                    else -> continueAdPresentation(networkAd)
                }
            } else {
                presenter.logger.verbose("There is no ad to show yet")
            }
        }
    }

    /**
     * Presents the ad for the first time, starting the timer and notifying the listener.
     */
    private fun presentAd(networkAd: OnExhibitionStandard) =
        updateAndPresentAdThenExecute(networkAd.view) {
            logger.debug("Starting ad presentation: $refreshIntervalInSec seconds", networkAd as NetworkAd)
            startTimer()
            presenter.readyNetworkAd?.state = ExhibitionState.SHOWING
            presenter.listener.onAdStartPresentation(networkAd as StandardNetworkAd, "INGAME_SP")
        }

    /**
     * Presents the ad silently, as it was already showed previously, only updating AdView frame.
     */
    private fun continueAdPresentation(networkAd: OnExhibitionStandard) =
        updateAndPresentAdThenExecute(networkAd.view) {
            // This is integer division, so 4500 ms remaining is logged as 4 seconds.
            logger.debug("Continuing ad presentation: ${adTimer.remainingToFinish / 1000} seconds")
            continueTimer()
        }

    private fun stopAdPresentation(reason: String) = runOnUIThread {
        // The timer is paused first so the logged remaining time is the time left when
        // presentation stopped.
        adTimer.pause()
        setContainerVisible(visible = false)
        presenter.readyNetworkAd?.run {
            view.visibility = View.GONE
            presenter.logger.debug(
                reason + " - Remaining visualization time: ${adTimer.remainingToFinish / 1000} seconds"
            )
        } ?: presenter.logger.verbose("$reason - No ad has been shown yet")
    }

    private fun updateAdPosition(adView: View) {
        // Positioning needs existing layout params. Without them it is skipped until the view is
        // attached.
        if (adView.layoutParams == null) {
            presenter.logger.verbose("layout params is null, returning...")
            return
        }
        if (presenter.containerView is RelativeLayout) {
            SmartStandardPosition.setAdViewPositionForRelativeLayout(
                adView,
                presenter.position,
                presenter.scaleFactor,
                presenter.leftOffset,
                presenter.offsetUnit
            )
        } else {
            SmartStandardPosition.setAdViewPositionForLinearLayout(
                adView,
                presenter.position,
                presenter.scaleFactor,
                presenter.leftOffset,
                presenter.offsetUnit
            )
        }
    }

    private fun updateAdParent(adView: View) {
        // A view can have only one parent, and addView throws if it already has one, so it is
        // detached from any previous parent first.
        val parent = adView.parent
        parent?.run {
            (parent as? ViewGroup)?.removeView(adView)
        }
        // With no container the view stays detached. If it had no layout params, positioning is
        // then skipped.
        presenter.containerView?.addView(adView)
    }

    private fun updateAndPresentAdThenExecute(adView: View, block: StandardPresenter.() -> Unit) {
        // The view is attached before it is positioned because addView gives a view without layout
        // params a default set, which updateAdPosition needs.
        updateAdParent(adView)
        updateAdPosition(adView)
        adView.visibility = View.VISIBLE
        presenter.apply(block)
    }

    private fun startTimer() {
        // Resetting before resuming gives a newly presented ad the full refresh interval instead
        // of a previous ad's leftover time.
        adTimer.reset()
        adTimer.resume()
    }

    private fun continueTimer() {
        adTimer.resume()
    }
}
