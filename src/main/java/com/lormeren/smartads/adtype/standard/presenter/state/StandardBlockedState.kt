/*
 * Waits for an ad container. Only a container becoming available, disable or pause leaves this
 * state; enable, resume and a lost container are ignored.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

class StandardBlockedState(
    presenter: StandardPresenter
): AbstractStandardState(presenter) {

    override val name: String = "Blocked State"

    override fun disable() {
        presenter.logger.verbose("Disabling")
        changeState(presenter.disabledState)
    }

    override fun pause() {
        presenter.logger.verbose("Pausing presentation")
        changeState(presenter.pausedState)
    }

    override fun onContainerBecameAvailable() {
        presenter.logger.verbose("Unblocking presentation")
        // The switch comes first so that the running state handles the show. The cast is needed
        // because tryToShowAd is not on StandardState, and the held ad passed to it may be null.
        changeState(
            presenter.runningState,
            executeAfter = {
                setContainerVisible(visible = true)
                (presenter.runningState as StandardRunningState).tryToShowAd(presenter.readyNetworkAd)
            }
        )
    }
}
