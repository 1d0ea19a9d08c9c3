/*
 * Callbacks reporting that a NetworkAd opened, failed to show, was clicked or was closed.
 */
package com.lormeren.smartads.networkAd

interface NetworkAdViewerListener {
    fun onNetworkAdOpened(networkAd: NetworkAd)
    fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError)
    fun onNetworkAdClicked(networkAd: NetworkAd)
    fun onNetworkAdClosed(networkAd: NetworkAd)
}
