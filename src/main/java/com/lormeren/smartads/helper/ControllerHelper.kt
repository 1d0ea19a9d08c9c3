/*
 * Builds the per-network ad adapters for a placement and the interceptor list they share.
 * createNetworkAds walks the network names in order. It pairs each name with the tag at the same
 * index, and with the rewarded type for rewarded ads, then hands it to the factory for the ad
 * type. Unsupported, invalid or unknown-type networks are left out of the result.
 * buildNetworkAdInterceptorList puts the request-counter and timeout controllers, when configured,
 * in front of the caller's interceptors.
 */
package com.lormeren.smartads.helper

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.InterstitialNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.RewardedNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.adtype.standard.network.StandardNetworkFactory
import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestCounterController
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestTimeoutController
import java.security.InvalidParameterException

class ControllerHelper {
    companion object {
        /**
         * Try to create the network adapters of the type declared.
         * In case of invalid declaration of the network, this not will be set it to set of advertisers
         */
        fun createNetworkAds(
            adType: AdTypeModel,
            networks: List<String>,
            tags: List<String>,
            interceptors: List<NetworkAdInterceptor>,
            viewerListener: NetworkAdViewerListener,
            rewardedTypes: List<String?>? = null,
            logger: SmartAdsLogger? = null
        ): List<NetworkAd> {
            // Only adapters that were actually created are collected, so the result can be shorter
            // than networks and its indices need not match them.
            val networkAds = mutableListOf<NetworkAd>()

            logger?.verbose("Initializing ${networks.size} networkAd(s)")

            // tags, and rewardedTypes when given, need at least as many entries as networks; a
            // shorter list throws IndexOutOfBoundsException, which nothing here catches. The index
            // is passed as the level, so the third network gets level 2.
            networks.forEachIndexed { index, network ->
                val networkAd =
                    createNetworkAd(
                        adType,
                        network,
                        tags[index],
                        rewardedTypes?.get(index),
                        index,
                        interceptors,
                        viewerListener,
                        logger
                    )

                // A null result is skipped without logging the adapter.
                networkAd?.let { ad ->
                    networkAds.add(ad)
                    logger?.verbose(" - ", ad)
                }
            }

            return networkAds
        }

        private fun createNetworkAd(
            adType: AdTypeModel,
            network: String,
            tag: String,
            rewardedType: String? = null,
            level: Int,
            interceptors: List<NetworkAdInterceptor>,
            viewerListener: NetworkAdViewerListener,
            logger: SmartAdsLogger? = null
        ): NetworkAd? {
            // Stays null unless the factory call for a known ad type returns an adapter.
            var result: NetworkAd? = null

            try {
                // The tag is parsed as a query string, and the factory receives both the raw tag
                // and its parameters.
                val urlParameters = URLHelper.decodeQueryString(tag)

                when (adType) {
                    AdTypeModel.STANDARD ->
                        result = StandardNetworkFactory.createStandardNetworkAd(network, level, tag, urlParameters, interceptors, viewerListener)

                    AdTypeModel.INTERSTITIAL ->
                        result = InterstitialNetworkFactory.createInterstitialNetworkAd(network, level, tag, urlParameters, interceptors, viewerListener)

                    // Both rewarded variants go through the rewarded factory and need a
                    // rewardedType. A missing one throws InvalidParameterException, which the
                    // catches below do not handle, so it escapes createNetworkAds.
                    AdTypeModel.REWARDED, AdTypeModel.REWARDED_INTERSTITIAL -> {
                        if (rewardedType == null) {
                            throw InvalidParameterException("For rewarded networks, rewardedTypes should be declared")
                        }

                        // A null factory result also throws. viewerListener must be a
                        // RewardNetworkAdViewerListener here, otherwise the cast throws
                        // ClassCastException.
                        result =
                            RewardedNetworkFactory.createRewardedVideoNetworkAd(
                                network,
                                tag,
                                rewardedType,
                                level,
                                urlParameters,
                                interceptors,
                                viewerListener as RewardNetworkAdViewerListener
                            ) ?: throw InvalidParameterException("For rewarded networks, rewardedTypes should be declared")
                    }

                    // UNKNOWN creates nothing and only logs a warning.
                    AdTypeModel.UNKNOWN -> {
                        logger?.warn("Invalid network type for definedTag $tag")
                    }
                }
            } catch (exception: UnsupportedAdNetworkException) {
                // Unsupported and invalid network errors are logged and swallowed, which leaves
                // result null so that network is dropped.
                exception.message?.let { logger?.error(it) }
            } catch (exception: InvalidNetworkException) {
                exception.message?.let { logger?.error(it) }
            }

            return result
        }

        fun buildNetworkAdInterceptorList(adType: AdTypeModel,
                                          networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?,
                                          networkRequestTimeout: Int?,
                                          interceptors: List<NetworkAdInterceptor>): List<NetworkAdInterceptor> {
            // The order is the counter controller, then the timeout controller, then the caller's
            // interceptors in their given order.
            val networkAdInterceptors = mutableListOf<NetworkAdInterceptor>()

            networkRequestCounterConfigs?.let {
                // The counter controller is added only when configs are non-null, and it receives
                // the ad type's log label.
                networkAdInterceptors.add(NetworkRequestCounterController(it, adType.logValue))
            }

            networkRequestTimeout?.let {
                // A null timeout adds no timeout controller, but any non-null value, including 0,
                // adds one.
                networkAdInterceptors.add(NetworkRequestTimeoutController(it, adType))
            }

            networkAdInterceptors.addAll(interceptors)

            return networkAdInterceptors
        }
    }
}
