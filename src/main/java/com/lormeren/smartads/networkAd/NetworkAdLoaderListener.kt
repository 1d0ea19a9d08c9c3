/*
 * Told of a network ad's load outcome: finished, or failed with an error.
 */
package com.lormeren.smartads.networkAd

interface NetworkAdLoaderListener {
    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)
}
