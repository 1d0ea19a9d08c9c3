/*
 * Decides where and when a single banner ad is shown by forwarding each lifecycle, layout and ad
 * call, and each network ad callback, to whichever StandardState is current. Four state objects
 * are built once in init and swapped through currentState. The states read and write this
 * presenter's shared fields: readyNetworkAd, containerView, position and offsets. The container is
 * a ViewGroup looked up in the activity by the resource id name ad_container, and each lookup
 * reports to the current state whether a container is available. The presenter starts in the
 * disabled state, so nothing happens until enable() is called.
 */
package com.lormeren.smartads.adtype.standard.presenter

import android.app.Activity
import android.view.ViewGroup
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.state.StandardBlockedState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardDisabledState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardPausedState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardRunningState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardState
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd

class StandardPresenter(
    activity: Activity?,
    refreshIntervalInSec: Int,
    val listener: StandardPresenterListener,
    logger: SmartAdsLogger? = null
): NetworkAdViewerListener {

    /// Ad Object
    internal var readyNetworkAd: OnExhibitionStandard? = null

    /// Container
    internal var containerView: ViewGroup?

    /// Position offsets
    internal var leftOffset: Int = 0
    internal var offsetUnit: SmartStandardPosition.OffsetUnit = SmartStandardPosition.OffsetUnit.PX
    /**
     * Position and offsets are only stored here; any state updates them through updatePosition and
     * updateOffset.
     */
    internal var position: SmartStandardPosition = SmartStandardPosition.BOTTOM_CENTER

    /// All Stats states
    internal val runningState: StandardState
    internal val blockedState: StandardState
    internal val pausedState: StandardState
    internal val disabledState: StandardState

    /**
     * Only the states change this, through changeState, so the same public call can act
     * differently depending on the current state.
     */
    internal var currentState: StandardState

    /// activity
    internal var activity: Activity? = activity
        set(value) {
            // Setting a new activity, or null, repeats the container lookup so that the current
            // state learns whether a container exists.
            field = value
            setupContainer()
        }

    /// Logger
    val logger = logger ?: DefaultLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue)

    /// Scale factor
    internal val scaleFactor: Float = 1f

    // MARK: - Initialization

    init {
        // Setup states
        runningState = StandardRunningState(this, refreshIntervalInSec)
        blockedState = StandardBlockedState(this)
        pausedState = StandardPausedState(this)
        disabledState = StandardDisabledState(this)
        // The states must exist before setupContainer runs below, because its result is sent to
        // currentState. While the state is disabled, the container callbacks fall through to the
        // base no-ops.
        currentState = disabledState

        // Setup Container
        containerView = null
        setupContainer()
    }

    // MARK: - Public

    fun enable() {
        currentState.enable()
    }

    fun disable() {
        currentState.disable()
    }

    fun pause() {
        currentState.pause()
    }

    fun resume() {
        currentState.resume()
    }

    fun destroy() {
        currentState.destroy()
    }

    fun setOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        currentState.updateOffset(leftOffset, offsetUnit)
    }

    fun setPosition(position: SmartStandardPosition) {
        currentState.updatePosition(position)
    }

    /**
     * The ad is wrapped in OnExhibitionStandard before the state takes it, and the current state
     * decides how to store it.
     */
    fun setReadyNetworkAd(networkStandardAd: StandardNetworkAd) {
        currentState.updateNetworkAd(OnExhibitionStandard(networkStandardAd))
    }

    // MARK: - NetworkAdViewerListener extension

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("ad close", networkAd)
        // Assumes every ad that reports to this listener is a StandardNetworkAd; the cast throws
        // for any other NetworkAd.
        currentState.onAdClosed(networkAd as StandardNetworkAd)
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("ad click", networkAd)
        currentState.onAdOpened(networkAd as StandardNetworkAd)
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.verbose("ad left application", networkAd)
        currentState.onAdLeftApplication(networkAd as StandardNetworkAd)
    }

    /**
     * Errors are only logged and the state is not told, so the presenter stays in its current
     * state.
     */
    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.verbose("ad presentation error", networkAd)
    }

    // MARK: - Internal

    fun setupContainer() = runOnUIThread {
        activity.let { activity ->
            if (activity != null) {
                // The id is resolved by name at runtime, so the host layout only needs a ViewGroup
                // with the id ad_container. The lookup is wrapped in runOnUIThread because
                // findViewById touches the view tree.
                val containerId = activity.resources.getIdentifier("ad_container", "id", activity.packageName)
                containerView = activity.findViewById(containerId)
                if (containerView != null) {
                    currentState.onContainerBecameAvailable()
                } else {
                    logger.verbose("Ad container not found (missing ViewGroup with id: ad_container)")
                    currentState.onContainerBecameUnavailable()
                }
            } else {
                // A null activity is treated the same as a missing container.
                currentState.onContainerBecameUnavailable()
            }
        }
    }

    // MARK: - StandardPresenterListener

    /// Standard presenter listener delegation
    interface StandardPresenterListener {
        /**
         * Each callback except onAdPresentationTimeFinish carries the ad and a placement string.
         */
        fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String)

        fun onAdPresentationTimeFinish()

        fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String)

        fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String)

        fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String)
    }
}
