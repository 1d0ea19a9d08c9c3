/*
 * Picks the interstitial class for a named ad network and wraps it in InterceptableNetworkAd with
 * the given interceptors, so callers always receive a plain NetworkAd. NetworkModel.withName
 * resolves the name, and the when below chooses the branch. Each network other than LORMEREN_TEST
 * is built from level, tag and viewerListener exactly as passed in. Five networks have no
 * interstitial class here and throw UnsupportedAdNetworkException instead. The test network takes
 * its placement and settings from tagConfig.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdManagerInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdMobInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdxInterstitialNetworkAd
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.security.InvalidParameterException

/**
 * A stateless singleton: every call builds a new, independent ad, and no call depends on an
 * earlier one.
 */
object InterstitialNetworkFactory {

    /**
     * tagConfig is read only for LORMEREN_TEST. The other networks are built from tag alone.
     */
    fun createInterstitialNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        tagConfig: Map<String, String>? = null,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener
    ): NetworkAd {
        // The when is the return value and has no else branch, so the compiler requires it to
        // cover every NetworkModel value. Adding a network therefore means adding a branch here,
        // either a builder or a throw.
        return when (val networkModel = NetworkModel.withName(networkName)) {
            // Every built ad goes into InterceptableNetworkAd with the same interceptors list, so
            // the caller holds the wrapper rather than the network class.
            NetworkModel.ADMOB ->
                InterceptableNetworkAd(
                    AdMobInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.ADX ->
                InterceptableNetworkAd(
                    AdxInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.AD_MANAGER ->
                InterceptableNetworkAd(
                    AdManagerInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.APPLOVIN ->
                InterceptableNetworkAd(
                    AppLovinInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.IRON_SOURCE ->
                InterceptableNetworkAd(
                    IronSourceInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            // These networks are listed only so the when stays exhaustive. Asking for any of them
            // throws UnsupportedAdNetworkException carrying the network's jsonName and
            // INTERSTITIAL, so callers must be ready to catch it rather than receive an ad.
            NetworkModel.FYBER,
            NetworkModel.OATH,
            NetworkModel.AD_COLONY,
            NetworkModel.VUNGLE,
            NetworkModel.CHARTBOOST_PUBLISHER -> throw UnsupportedAdNetworkException(networkModel.jsonName, AdTypeModel.INTERSTITIAL)
            NetworkModel.UNITY_ADS ->
                InterceptableNetworkAd(
                    UnityAdsInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.AUDIENCE_NETWORK ->
                InterceptableNetworkAd(
                    FANInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.PUBNATIVE ->
                InterceptableNetworkAd(
                    PubNativeInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.CRITEO ->
                InterceptableNetworkAd(
                    CriteoInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            NetworkModel.MOPUB ->
                InterceptableNetworkAd(
                    MoPubInterstitialNetworkAd(
                        level,
                        tag,
                        viewerListener
                    ), interceptors
                )
            // For LORMEREN_TEST the tag argument is ignored and the placement is taken from
            // config["tag"]. A null tagConfig and a missing "tag" key throw
            // InvalidParameterException with different messages.
            NetworkModel.LORMEREN_TEST ->  tagConfig?.let { config ->
                config["tag"]?.let {
                    // The whole config map is passed on too, so the test ad reads its behaviour
                    // settings from the same map that supplied the placement. For example, {"tag":
                    // "p1", "loadDelay": "3"} gives placement "p1" with a load delay of 3.
                    InterceptableNetworkAd(
                        LormerenTestInterstitialNetworkAd(
                            level,
                            it,
                            config,
                            viewerListener
                        ), interceptors
                    )
                } ?: throw InvalidParameterException("An error occur on LormerenTestInterstitial initialization ${networkModel.jsonName}")
            } ?: throw InvalidParameterException("Tag config is not defined for ${networkModel.jsonName}")
        }
    }
}
