/*
 * Turns a network name into a standard ad. The name is resolved to a NetworkModel and the matching
 * concrete class is built from level, tag and viewer listener. The result is wrapped in an
 * InterceptableNetworkAd that carries the given interceptors, so callers only see the NetworkAd
 * interface. Networks with no standard implementation fail with UnsupportedAdNetworkException
 * instead of returning a value.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.adtype.standard.network.googleAd.AdManagerStandardNetworkAd
import com.lormeren.smartads.adtype.standard.network.googleAd.AdMobStandardNetworkAd
import com.lormeren.smartads.adtype.standard.network.googleAd.AdxStandardNetworkAd
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.security.InvalidParameterException

object StandardNetworkFactory {

    /**
     * For all networks except LORMEREN_TEST, tag is passed on as the ad unit id.
     */
    fun createStandardNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        tagConfig: Map<String, String>? = null,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener
    ): NetworkAd {
        val networkModel = NetworkModel.withName(networkName)
        // The when is used as an expression with no else branch, so it must name every
        // NetworkModel value. Adding a value to that enum stops this from compiling until it gets
        // a branch here.
        val networkAd = when (networkModel) {
            // Supported branches other than LORMEREN_TEST all have the same shape: build the
            // network class from level, tag and viewerListener, then wrap it with the shared
            // interceptors list.
            NetworkModel.AD_MANAGER -> InterceptableNetworkAd(
                AdManagerStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            NetworkModel.ADMOB -> InterceptableNetworkAd(
                AdMobStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            NetworkModel.ADX -> InterceptableNetworkAd(
                AdxStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            NetworkModel.APPLOVIN -> InterceptableNetworkAd(
                AppLovinStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            NetworkModel.AUDIENCE_NETWORK -> InterceptableNetworkAd(
                FANStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            // LORMEREN_TEST ignores the tag argument and reads its tag from tagConfig["tag"]
            // instead. A null map or a missing key throws InvalidParameterException.
            NetworkModel.LORMEREN_TEST -> {
                // The null check is kept apart from the key lookup so the two failures carry
                // different messages: one for a missing map and one for a missing "tag" entry.
                if (tagConfig == null) {
                    throw InvalidParameterException("Tag config is not defined for ${networkModel.jsonName}")
                }
                val configTag = tagConfig["tag"]
                    ?: throw InvalidParameterException("An error occur on LormerenTestStandard initialization ${networkModel.jsonName}")
                // The whole tagConfig map is passed on as well as the extracted tag, so the test
                // ad receives every key of the map and not only the tag.
                InterceptableNetworkAd(
                    LormerenTestStandardNetworkAd(
                        level,
                        configTag,
                        tagConfig,
                        viewerListener
                    ), interceptors
                )
            }
            NetworkModel.MOPUB -> InterceptableNetworkAd(
                MoPubStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            NetworkModel.CRITEO -> InterceptableNetworkAd(
                CriteoStandardNetworkAd(
                    level,
                    tag,
                    viewerListener
                ), interceptors
            )
            // These networks exist in NetworkModel but have no standard ad here. Asking for one
            // throws with the network's jsonName and AdTypeModel.STANDARD, so the error names the
            // pair that failed.
            NetworkModel.FYBER,
            NetworkModel.OATH,
            NetworkModel.AD_COLONY,
            NetworkModel.CHARTBOOST_PUBLISHER,
            NetworkModel.IRON_SOURCE,
            NetworkModel.UNITY_ADS,
            NetworkModel.VUNGLE,
            NetworkModel.PUBNATIVE -> throw UnsupportedAdNetworkException(
                networkModel.jsonName,
                AdTypeModel.STANDARD
            )
        }
        return networkAd
    }

}
