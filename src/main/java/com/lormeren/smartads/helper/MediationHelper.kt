/*
 * Resolves which ad network and ad unit tag to request for interstitial, standard and rewarded
 * ads, each from its own mediation info object. A network function substitutes that object's
 * mediatedNetwork only when the caller's network equals its mediationNetwork. If they differ, it
 * logs an error and keeps the caller's network; with no mediatedNetwork set, the caller's network
 * passes through. A tag function substitutes mediatedTag whenever it is non-null, without any
 * network check, so a tag can be replaced even when the network was kept.
 */
package com.lormeren.smartads.helper

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.NetworkModel

object MediationHelper {
    private val logger = Logger.getLogger(
        "SmartAds",
        MediationHelper::class.java.simpleName
    )

    /**
     * For example, with mediatedNetwork M and mediationNetwork N: defined N returns M. Defined
     * anything else logs an error and returns that defined network.
     */
    fun getInterstitialRequestedNetwork(definedNetwork: NetworkModel): NetworkModel {
        val mediationNetwork = InterstitialMediationInfo.mediatedNetwork
        val requestedNetwork = if (mediationNetwork != null) {
            if (definedNetwork != InterstitialMediationInfo.mediationNetwork) {
                logError(
                    mediationNetwork = mediationNetwork,
                    definedNetwork = definedNetwork,
                    mediation = "InterstitialMediationInfo"
                )
                definedNetwork
            } else mediationNetwork
        } else definedNetwork
        return requestedNetwork
    }

    /**
     * Ignores which network was chosen; only the presence of mediatedTag decides.
     */
    fun getInterstitialRequestedTag(definedTag: String): String {
        val mediationTag = InterstitialMediationInfo.mediatedTag
        val requestedTag = if (mediationTag != null) {
            mediationTag
        } else definedTag
        return requestedTag
    }

    /**
     * Same rule as the interstitial variant, but read from StandardMediationInfo.
     */
    fun getStandardRequestedNetwork(network: NetworkModel): NetworkModel {
        val mediationNetwork = StandardMediationInfo.mediatedNetwork
        val requestedNetwork = if (mediationNetwork != null) {
            if (network != StandardMediationInfo.mediationNetwork) {
                logError(
                    mediationNetwork = mediationNetwork,
                    definedNetwork = network,
                    mediation = "StandardMediationInfo"
                )
                network
            } else mediationNetwork
        } else network
        return requestedNetwork
    }

    /**
     * Same rule as the interstitial variant, but read from StandardMediationInfo.
     */
    fun getStandardRequestedTag(definedTag: String): String {
        val mediationTag = StandardMediationInfo.mediatedTag
        val requestedTag = if (mediationTag != null) {
            mediationTag
        } else definedTag
        return requestedTag
    }

    /**
     * Same rule as the interstitial variant, but read from RewardedMediationInfo.
     */
    fun getRewardedRequestedNetwork(network: NetworkModel): NetworkModel {
        val mediationNetwork = RewardedMediationInfo.mediatedNetwork
        val requestedNetwork = if (mediationNetwork != null) {
            if (network != RewardedMediationInfo.mediationNetwork) {
                logError(
                    mediationNetwork = mediationNetwork,
                    definedNetwork = network,
                    mediation = "RewardedMediationInfo"
                )
                network
            } else mediationNetwork
        } else network
        return requestedNetwork
    }

    /**
     * Same rule as the interstitial variant, but read from RewardedMediationInfo.
     */
    fun getRewardedRequestedTag(definedTag: String): String {
        val mediationTag = RewardedMediationInfo.mediatedTag
        val requestedTag = if (mediationTag != null) {
            mediationTag
        } else definedTag
        return requestedTag
    }

    /**
     * Only logs at error level and throws nothing, so the caller goes on and returns the defined
     * network.
     */
    private fun logError(
        mediation: String,
        mediationNetwork: NetworkModel,
        definedNetwork: NetworkModel
    ) {
        logger.error(
            "Mediation network from $mediation " +
                    "($mediationNetwork) is different from ad network ($definedNetwork). " +
                    "$mediation is invalid and will not be used."
        )
    }

    private fun logTagInfo(mediation: String, mediationTag: String, definedTag: String) {
        logger.error("Mediation tag from $mediation: mediationTag: ($mediationTag) definedTag:($definedTag).")
    }
}
