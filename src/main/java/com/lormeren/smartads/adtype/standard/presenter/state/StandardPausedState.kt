/*
 * Keeps presentation paused until resume returns to the running state or disable moves to the
 * disabled state; enable and pause are ignored here.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

class StandardPausedState(
    presenter: StandardPresenter
): AbstractStandardState(presenter) {

    override val name: String = "Paused State"

    override fun resume() {
        with(presenter) {
            logger.verbose("Resuming")
            // Resuming shows the container and retries the held ad without checking that a
            // container exists.
            changeState(
                runningState,
                executeAfter = {
                    setContainerVisible(visible = true)
                    (runningState as StandardRunningState).tryToShowAd(readyNetworkAd)
                }
            )
        }
    }

    override fun disable() {
        presenter.logger.verbose("Disabling")
        changeState(presenter.disabledState)
    }
}
