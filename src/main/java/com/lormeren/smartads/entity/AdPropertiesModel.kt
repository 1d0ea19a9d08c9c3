/*
 * Holds the mapped settings for one ad type and derives flat string and number lists from them for
 * callers. print writes the type, attributes, waterfall attributes, tags and placements to a debug
 * logger, leaving out satisfaction policies and request counters. Each derived property builds a
 * new list on every read.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

abstract class AdPropertiesModel(
    val adType: AdTypeModel,
    val globalTagList: List<NetworkConfigModel>,
    val placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    var satisfactionPolicies: List<SatisfactionPolicy>,
    var attributes: List<AttributeModel<*>>,
    val waterfallModel: WaterfallModel?
) {
    fun print(logger: Logger = Logger.getLogger("SmartAds", this.javaClass.name)) {
        logger.debug("%s", adType.logValue.uppercase())
        printList(logger, attributes, "atributes")
        // A missing waterfall prints as an empty WATERFALL (0) section.
        printList(logger, waterfallModel?.attributes ?: arrayListOf<Any>(), "waterfall")
        printList(logger, globalTagList, "tags")
        printMap(logger, placementsDefinitionsMap, "placements")
    }

    private fun printMap(logger: Logger, map: Map<*, *>, mapName: String) {
        logger.debug("\t${mapName.uppercase()} (${map.size}):")
        map.forEach {
            logger.debug("\t\t ${it.key} (${it.value})")
        }
    }

    private fun printList(logger: Logger, list: List<*>, listName: String) {
        logger.debug("\t${listName.uppercase()} (${list.size}):")
        list.forEach {
            logger.debug("\t\t $it")
        }
    }

    // Exposed Model Variables
    val tags: List<String>
        get() = arrayListOf<String>().apply {
            globalTagList.forEach {
                this.add(it.value)
            }
        }

    val netWorks: List<String>
        get() = arrayListOf<String>().apply {
            globalTagList.forEach {
                this.add(it.network.jsonName)
            }
        }

    /**
     * Tags without a rewarded type are skipped, so this list can be shorter than tags, and its
     * positions need not line up with those of tags.
     */
    val rewardedTypes: List<String>
        get() = arrayListOf<String>().apply {
            globalTagList.forEach {
                it.rewardedType?.let { rewardedTypeModel ->
                    this.add(rewardedTypeModel.eventValue)
                }
            }
        }

    /**
     * placements and displayProbabilities both walk the same map, so their order follows that
     * map's iteration order rather than the config order.
     */
    val placements: List<String>
        get() {
            return placementsDefinitionsMap.keys.toList()
        }

    val displayProbabilities: List<Int>
        get() = arrayListOf<Int>().apply {
            placementsDefinitionsMap.entries.forEach {
                this.add(it.value.displayProbability.toInt())
            }
        }
}
