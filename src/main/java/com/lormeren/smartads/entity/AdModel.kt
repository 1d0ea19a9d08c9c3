/*
 * Holds the config version, an environment flag and three property models, and offers debug
 * logging plus a grouping of all global tags by network. The grouping first writes an ad type onto
 * every tag in each model's list, so calling it changes those shared tag objects.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import java.util.ArrayList
import java.util.EnumMap
import kotlin.collections.arrayListOf

data class AdModel(
    val configVersion: Int = 0,
    private val intranetEnvironmentIsQA: Boolean = false,
    val standardProperties: StandardPropertiesModel,
    val interstitialProperties: InterstitialPropertiesModel,
    val rewardedProperties: RewardedPropertiesModel
) {
    private val logger = Logger.getLogger(
        "SmartAds",
        this::class.java.simpleName
    )

    /**
     * Logs the environment and version, then has each property model log itself between two rule
     * lines.
     */
    fun print() {
        logger.debug("----------------------------------------------------------------")
        logger.debug("Environment: %s", if (intranetEnvironmentIsQA) "QA" else "PRODUCTION")
        logger.debug("Version: $configVersion")
        standardProperties.print(logger)
        interstitialProperties.print(logger)
        rewardedProperties.print(logger)
        logger.debug("----------------------------------------------------------------")
    }

    /**
     * The map holds tags from all three lists keyed by network, with standard, then interstitial,
     * then rewarded order inside each network's list.
     */
    fun getGroupedNetworkTags(): EnumMap<NetworkModel, ArrayList<NetworkConfigModel>> {
        val networkTags = EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>(
            NetworkModel::class.java
        )

        val allNetWorkTags = arrayListOf<NetworkConfigModel>()

        standardProperties.globalTagList.forEach {
            it.adType = AdTypeModel.STANDARD
        }

        interstitialProperties.globalTagList.forEach {
            it.adType = AdTypeModel.INTERSTITIAL
        }

        rewardedProperties.globalTagList.forEach {
            it.adType = AdTypeModel.REWARDED
        }

        allNetWorkTags.addAll(standardProperties.globalTagList)
        allNetWorkTags.addAll(interstitialProperties.globalTagList)
        allNetWorkTags.addAll(rewardedProperties.globalTagList)

        allNetWorkTags.forEach {
            // Appends to the network's list if it exists; otherwise the elvis branch starts a new
            // list holding this tag.
            networkTags[it.network]?.add(it) ?: run {
                networkTags[it.network] = arrayListOf(it)
            }
        }

        return networkTags
    }
}
