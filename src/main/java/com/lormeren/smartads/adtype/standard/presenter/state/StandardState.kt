/*
 * Contract for one state of the standard-banner presenter. Lifecycle calls, position and offset
 * changes, a new ad to show, container availability, and the ad's close, open and leave-app events
 * all go to the current state. name labels the state.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.networkAd.StandardNetworkAd

interface StandardState {
    val name: String

    fun enable()
    fun disable()
    fun pause()
    fun resume()
    fun destroy()
    fun updatePosition(position: SmartStandardPosition)
    fun updateOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit)
    fun updateNetworkAd(networkAd: OnExhibitionStandard)
    fun onContainerBecameAvailable()
    fun onContainerBecameUnavailable()
    fun onAdClosed(networkAd: StandardNetworkAd)
    fun onAdOpened(networkAd: StandardNetworkAd)
    fun onAdLeftApplication(networkAd: StandardNetworkAd)
}
