/*
 * Supplies the shared behaviour of every presenter state. Lifecycle calls default to doing
 * nothing, so each concrete state overrides only the transitions it allows and any other call is
 * silently ignored. Position, offset, ad replacement and destroy behave the same in every state
 * and work directly on the presenter's fields. changeState swaps presenter.currentState between
 * two optional hooks, and destroyBanner detaches and frees a held ad.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.View
import android.view.ViewGroup
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.StandardNetworkAd

abstract class AbstractStandardState(
    val presenter: StandardPresenter
): StandardState {

    // MARK: - Base State

    override fun enable() {}

    override fun disable() {}

    override fun pause() {}

    override fun resume() {}

    /**
     * Frees the held ad and hides the container, but leaves currentState unchanged.
     */
    override fun destroy() = runOnUIThread {
        presenter.logger.debug("Destroying presenter")
        presenter.readyNetworkAd?.let { destroyBanner(it) }
        presenter.containerView?.visibility =  View.GONE
        presenter.readyNetworkAd = null
    }

    override fun updatePosition(position: SmartStandardPosition) {
        presenter.position = position
    }

    override fun updateOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        presenter.leftOffset = leftOffset
        presenter.offsetUnit = offsetUnit
    }

    /**
     * The old ad is destroyed before the new one is stored, so only one is ever held; nothing here
     * shows the new ad.
     */
    override fun updateNetworkAd(networkAd: OnExhibitionStandard) = runOnUIThread {
        presenter.readyNetworkAd?.let { readyAd -> destroyBanner(readyAd) }
        presenter.readyNetworkAd = networkAd
    }

    // MARK: - Container

    override fun onContainerBecameAvailable() { }

    override fun onContainerBecameUnavailable() { }

    // MARK: - Network Ad

    override fun onAdClosed(networkAd: StandardNetworkAd) { }

    override fun onAdOpened(networkAd: StandardNetworkAd) { }

    override fun onAdLeftApplication(networkAd: StandardNetworkAd) { }

    // MARK: - StandardPresenter State Helpers

    fun setContainerVisible(visible: Boolean) = runOnUIThread {
        if (visible) {
            presenter.containerView?.visibility = View.VISIBLE
        } else {
            presenter.containerView?.visibility = View.GONE
        }
    }

    fun changeState(
        to: StandardState,
        executeBefore: (() -> (Unit))? = null,
        executeAfter: (() -> (Unit))? = null
    ) {
        // executeBefore runs while the old state is still current. executeAfter runs after the
        // switch, so any calls it makes back into the presenter reach the new state.
        executeBefore?.invoke()
        presenter.currentState = to
        executeAfter?.invoke()
    }

    private fun destroyBanner(networkAd: OnExhibitionStandard) {
        // The view is hidden and removed from its parent, if it has one, before selfDestroy frees
        // the ad.
        networkAd.view.visibility = View.GONE
        (networkAd.view.parent as? ViewGroup)?.let { parent ->
            parent.removeView(networkAd.view)
        }

        networkAd.selfDestroy()
        presenter.logger.verbose("Ad destroyed...")
    }
}
