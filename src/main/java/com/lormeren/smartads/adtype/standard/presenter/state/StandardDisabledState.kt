package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

class StandardDisabledState(
    presenter: StandardPresenter
): AbstractStandardState(presenter) {

    override val name = "Disabled State"

    override fun enable() {
        with(presenter) {
            logger.verbose("Enabling")
            // setupContainer runs after the switch; before it, the disabled state would ignore the
            // container callbacks.
            changeState(
                runningState,
                executeAfter = {
                    // Look up the container again so the running state can react to it
                    setupContainer()
                }
            )
        }
    }
}
