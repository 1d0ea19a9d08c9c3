package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener

/**
 * Base of the fullscreen formats. The trigger name set before a show is kept, so that the
 * presentation events of that show carry it.
 */
abstract class FullscreenAdTypeController(
    override val controllerListener: AdTypeControllerListener
) : AdTypeController {

    private var placementList: List<String>? = null
    private var currentTriggerName: String? = null

    override val placements: List<String>?
        get() = placementList

    override val triggerName: String?
        get() = currentTriggerName

    fun setPlacements(placements: List<String>) {
        placementList = placements
    }

    fun setTriggerName(triggerName: String?) {
        currentTriggerName = triggerName
    }
}
