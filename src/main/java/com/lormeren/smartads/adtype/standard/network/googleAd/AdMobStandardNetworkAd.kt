/*
 * Binds GoogleAdsStandardNetworkAd to NetworkModel.ADMOB, passing level, ad unit id and viewer
 * listener straight through, with no behaviour of its own.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class AdMobStandardNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : GoogleAdsStandardNetworkAd(level, adUnitId, NetworkModel.ADMOB, viewerListener)
