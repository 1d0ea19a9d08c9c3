package com.lormeren.smartads.adtype

import android.app.Activity

/**
 * One ad format (standard, interstitial or rewarded) as AdTypeManager drives it.
 */
interface AdTypeController {
    val controllerListener: AdTypeControllerListener
    val adFormat: String
    val placements: List<String>?
    val triggerName: String?

    fun setActivity(activity: Activity)
    fun pause()
    fun resume()
    fun destroy()
}
