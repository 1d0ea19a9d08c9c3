package com.lormeren.smartads.adtype

/**
 * Listens to [AdTypeController] events. Events considered here are:
 *  - Closure of a presented fullscreen ad.
 *  - Failure to present a loaded fullscreen ad.
 *  - Start of a fullscreen ad presentation.
 */
interface AdTypeControllerListener {
    /**
     * shouldReward defaults to null when the caller gives no reward decision.
     */
    fun onFullscreenAdClosed(controller: AdTypeController, placement: String, shouldReward: Boolean? = null)
    fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String)
    /**
     *  Called at the start of the fullscreen ad presentation.
     */
    fun onFullscreenAdPresentationStart(controller: AdTypeController, placement: String, clickSource: String? = null)
}
