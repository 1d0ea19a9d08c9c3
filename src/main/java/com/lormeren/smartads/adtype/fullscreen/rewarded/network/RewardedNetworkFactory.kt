/*
 * Builds the NetworkAd for one rewarded waterfall entry from its configuration strings. The
 * network name and the rewarded type string are turned into NetworkModel and RewardedTypeModel
 * values. The type then picks between a network's own rewarded video class and an interstitial
 * wrapped by RewardedInterstitialAdapterNetworkAd. Whatever is built is wrapped in
 * InterceptableNetworkAd with the given interceptors, and unsupported combinations throw
 * UnsupportedAdNetworkException instead of returning.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub.MoPubRewardedVideoNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object RewardedNetworkFactory {

    fun createRewardedVideoNetworkAd(
        networkName: String,
        tag: String,
        rewardedTypeString: String,
        level: Int,
        config: Map<String, String>?,
        interceptors: List<NetworkAdInterceptor>,
        rewardedViewerListener: RewardNetworkAdViewerListener
    ): NetworkAd {
        val definedNetwork: NetworkModel = NetworkModel.withName(networkName)
        // The UNKNOWN branch below throws, so only the video type and the two interstitial-based
        // types yield an ad.
        val rewardedType = RewardedTypeModel.withTypeNameOrUnknown(rewardedTypeString)

        val internalAdNetwork = when (rewardedType) {
            // Resolves to the private overload that takes a NetworkModel; the two overloads differ
            // only in their parameter types.
            RewardedTypeModel.REWARDED_VIDEO -> createRewardedVideoNetworkAd(
                    definedNetwork, level, tag, rewardedViewerListener
            )

            // Both interstitial-based types use the same adapter, which keeps the exact type as
            // its rewardedType. For example, a network parsed as IRON_SOURCE works with
            // REWARDED_VIDEO, but with either of these types the adapter's constructor throws.
            RewardedTypeModel.REWARDED_INTERSTITIAL,
            RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED ->
                createInterstitialAdaptedRewardedVideo(
                        definedNetwork, level, tag, rewardedType, config, rewardedViewerListener
                )

            RewardedTypeModel.UNKNOWN ->
                throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED)
        }

        // Every successful result is returned wrapped, so callers receive the interceptor wrapper
        // rather than the concrete network ad.
        return InterceptableNetworkAd(internalAdNetwork, interceptors)
    }

    private fun createInterstitialAdaptedRewardedVideo(
            network: NetworkModel,
            waterfallLevel: Int,
            tag: String,
            rewardedType: RewardedTypeModel,
            config: Map<String, String>?,
            viewerListener: RewardNetworkAdViewerListener
    ): NetworkAd {
        // A null config becomes an empty map; inside the adapter only the LORMEREN_TEST
        // interstitial reads it.
        return RewardedInterstitialAdapterNetworkAd(waterfallLevel, tag, network, config ?: mapOf(), rewardedType, viewerListener)
    }

    private fun createRewardedVideoNetworkAd(
            network: NetworkModel,
            waterfallLevel: Int,
            tag: String,
            viewerListener: RewardNetworkAdViewerListener
    ): NetworkAd {
        return when (network) {
            NetworkModel.MOPUB -> MoPubRewardedVideoNetworkAd(waterfallLevel, tag, viewerListener)
            NetworkModel.ADMOB -> AdMobRewardedVideoNetworkAd(waterfallLevel, tag, viewerListener)
            NetworkModel.UNITY_ADS -> UnityAdsRewardedVideoNetworkAd(waterfallLevel, tag, viewerListener)
            // These four networks all receive FANRewardedVideoNetworkAd rather than a class of
            // their own.
            NetworkModel.AUDIENCE_NETWORK,
            NetworkModel.APPLOVIN,
            NetworkModel.ADX,
            NetworkModel.AD_COLONY -> FANRewardedVideoNetworkAd(waterfallLevel, tag, viewerListener)
            NetworkModel.IRON_SOURCE -> IronSourceRewardedVideoNetworkAd(waterfallLevel, tag, viewerListener)
            NetworkModel.VUNGLE -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.REWARDED)
            else -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.REWARDED)
        }
    }
}
