/*
 * Turns a parsed ConfigData into an AdModel by building one properties model each for the
 * standard, fullscreen and rewarded-video sections. Each section follows the same path: its global
 * tags become NetworkConfigModel entries, and request-counter settings are read from the raw tag
 * values. Only then are those settings cut from the tags that get stored. Placements, attributes
 * and the optional waterfall are mapped alongside, and only the fullscreen section also gets
 * satisfaction policies built from two of its waterfall attributes. Failed attribute lookups are
 * logged and fall back to KnownAttributes defaults.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.NetworkProviderPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adloader.policy.SatisfactoryLevelPolicy
import com.lormeren.smartads.configrepository.jsonModel.Attribute
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.configrepository.jsonModel.Fullscreen
import com.lormeren.smartads.configrepository.jsonModel.GlobalTag
import com.lormeren.smartads.configrepository.jsonModel.Placement
import com.lormeren.smartads.configrepository.jsonModel.RewardedVideo
import com.lormeren.smartads.configrepository.jsonModel.Standard
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType
import com.lormeren.smartads.entity.AttributeModel.KnownAttributes
import com.lormeren.smartads.helper.URLHelper

object AdModelMapper {
    private val logger = Logger.getLogger("SmartAds", this::class.java.simpleName)

    fun fromConfigDataToAdModel(configData: ConfigData): AdModel {
        val standard =
            fromStandardToAdModelProperties(configData.standard)

        val fullscreen =
            fromFullscreenToAdModelProperties(configData.fullscreen)

        val rewarded =
            fromRewardedVideoToAdModelProperties(configData.rewardedVideo)

        // The QA flag is true only when environment equals "QA" exactly, so "qa" or " QA" map to
        // false.
        return AdModel(
            configVersion = configData.configurationVersion,
            intranetEnvironmentIsQA = configData.environment == "QA",
            standardProperties = standard,
            interstitialProperties = fullscreen,
            rewardedProperties = rewarded
        )
    }

    /**
     * The same tag list feeds two consumers: the counter map reads maxRequests and cooldown from
     * the raw values, while globalTagList keeps copies with that part cut off. The waterfall model
     * is null when the config gives the waterfall no name.
     */
    private fun fromStandardToAdModelProperties(standard: Standard): StandardPropertiesModel =
        fromGlobalTagToNetworkConfigDataList(standard.globalTagList).let { tags ->
            StandardPropertiesModel(
                adType = AdTypeModel.STANDARD,
                globalTagList = removeExtraConfig(tags),
                placementsDefinitionsMap = fromPlacementsToDefinitionsMap(standard.placements),
                networkRequestCounterConfigs = buildNetworkRequestCounterConfigMap(tags),
                attributes = toAttributeModelList(standard.attributes),
                waterfallModel = standard.waterfall.name?.let { name ->
                    WaterfallModel(name, toAttributeModelList(standard.waterfall.attributes))
                }
            )
        }

    /**
     * Policies come from the waterfall attributes, not the section's own attributes: the
     * satisfactory level picks the first policy, and the must-show network list may add a second.
     */
    private fun fromFullscreenToAdModelProperties(fullscreen: Fullscreen): InterstitialPropertiesModel =
        fromGlobalTagToNetworkConfigDataList(fullscreen.globalTagList).let { tags ->
            InterstitialPropertiesModel(
                adType = AdTypeModel.INTERSTITIAL,
                globalTagList = removeExtraConfig(tags),
                placementsDefinitionsMap = fromPlacementsToDefinitionsMap(fullscreen.placements),
                networkRequestCounterConfigs = buildNetworkRequestCounterConfigMap(tags),
                satisfactionPolicies = buildFullscreenPolicies(
                    satisfactoryLevel = getIntAttribute(
                        fullscreen.waterfall.attributes,
                        KnownAttributes.SATISFACTORY_LEVEL
                    ),
                    mandatoryNetworksString = getStringAttribute(
                        fullscreen.waterfall.attributes,
                        KnownAttributes.MUST_SHOW_ADNETWORKS
                    )
                ),
                attributes = toAttributeModelList(fullscreen.attributes),
                waterfallModel = fullscreen.waterfall.name?.let { name ->
                    WaterfallModel(name, toAttributeModelList(fullscreen.waterfall.attributes))
                }
            )
        }

    private fun fromRewardedVideoToAdModelProperties(rewarded: RewardedVideo): RewardedPropertiesModel =
        fromGlobalTagToNetworkConfigDataList(rewarded.globalTagList).let { tags ->
            RewardedPropertiesModel(
                adType = AdTypeModel.REWARDED,
                globalTagList = removeExtraConfig(tags),
                placementsDefinitionsMap = fromPlacementsToDefinitionsMap(rewarded.placements),
                networkRequestCounterConfigs = buildNetworkRequestCounterConfigMap(tags),
                attributes = toAttributeModelList(rewarded.attributes),
                waterfallModel = rewarded.waterfall.name?.let { name ->
                    WaterfallModel(name, toAttributeModelList(rewarded.waterfall.attributes))
                }
            )
        }

    /**
     * Inactive placements are dropped, so every entry here has isActive true. If two
     * placements share a name, the later one wins.
     */
    private fun fromPlacementsToDefinitionsMap(placements: List<Placement>): HashMap<String, PlacementDefinitionModel> {
        return hashMapOf<String, PlacementDefinitionModel>().apply {
            placements.forEach {
                if (it.active)
                    this[it.name] = fromPlacementToPlacementDefinition(it)
            }
        }
    }

    /**
     * displayProbability falls back to the PROBABILITY default when that attribute is absent, is
     * not typed NUMERIC, or is not an integer.
     */
    private fun fromPlacementToPlacementDefinition(placement: Placement): PlacementDefinitionModel =
        PlacementDefinitionModel(
            isActive = placement.active,
            placement = placement.name,
            displayProbability = getIntAttribute(
                placement.attributes,
                KnownAttributes.PROBABILITY
            )
        )


    /**
     * Tags keep their input order. A network name that NetworkModel.valueOf cannot match throws,
     * and nothing in this mapper catches it, so one bad tag fails the whole mapping.
     */
    private fun fromGlobalTagToNetworkConfigDataList(globalTagList: List<GlobalTag>) =
        arrayListOf<NetworkConfigModel>().apply {
            globalTagList.forEach { globalTag: GlobalTag ->
                NetworkConfigModel(
                    network = NetworkModel.valueOf(globalTag.network),
                    value = globalTag.value,
                    rewardedType = RewardedTypeModel.withTypeNameOrNull(globalTag.bannerType)
                ).let { this.add(it) }
            }
        }


    /**
     * Networks without both counter settings are left out of the map. If two tags name the same
     * network and both carry settings, the later tag's settings win.
     */
    private fun buildNetworkRequestCounterConfigMap(globalTagList: List<NetworkConfigModel>) =
        hashMapOf<NetworkModel, RequestCounterModel>().apply {
            globalTagList.forEach {
                extractNetworkRequestCounterConfig(it.value)?.let { config ->
                    this[it.network] = config
                }
            }
        }

    /**
     * Both maxRequests and cooldown must be present, otherwise the result is null. A value that is
     * not an integer makes toInt throw, which is logged and also gives null. For example, decoded
     * pairs maxRequests=3 and cooldown=60 give maxRequests 3 and cooldownInSec 60.
     */
    private fun extractNetworkRequestCounterConfig(tag: String): RequestCounterModel? =
        try {
            val urlData = URLHelper.decodeQueryString(tag)
            val maxRequests = urlData["maxRequests"] ?: return null
            val cooldown = urlData["cooldown"] ?: return null

            RequestCounterModel().apply {
                this.maxRequests = maxRequests.toInt()
                this.cooldownInSec = cooldown.toInt()
            }
        } catch (e: Exception) {
            logger.error(e.toString())
            null
        }

    
    /**
     * The first policy is always present: a level of 0 selects BestAdPolicy, and any other value,
     * say 2, gives SatisfactoryLevelPolicy(2). The network policy is appended only when one is
     * built, so the list holds one or two policies.
     */
    private fun buildFullscreenPolicies(
        satisfactoryLevel: Int,
        mandatoryNetworksString: String
    ): List<SatisfactionPolicy> =
        arrayListOf<SatisfactionPolicy>().apply {
            addAll(
                listOf(
                    if (satisfactoryLevel == 0) BestAdPolicy()
                    else SatisfactoryLevelPolicy(satisfactoryLevel)
                )
            )

            retrieveInterstitialMandatoryDisplayByNetwork(
                mandatoryNetworksString
            ).let {
                if (it != null) add(it)
            }
        }

    /**
     * split always returns at least one element, so only the empty-string check decides the
     * outcome. "a,b" calls NetworkModel.withName with "a" and then "b". Pieces are not trimmed, so
     * "a, b" passes " b" as the second name.
     */
    private fun retrieveInterstitialMandatoryDisplayByNetwork(mandatoryExhibitionNetworksString: String): SatisfactionPolicy? {
        val mandatoryExhibitionNetworks = mandatoryExhibitionNetworksString.split(",")

        return if (mandatoryExhibitionNetworksString.isNotEmpty() && mandatoryExhibitionNetworks.isNotEmpty()) {
            ArrayList<NetworkModel>().apply {
                mandatoryExhibitionNetworks.forEach {
                    this.add(NetworkModel.withName(it))
                }
            }.let {
                NetworkProviderPolicy(it)
            }
        } else {
            null
        }
    }

    private fun toAttributeModelList(attributes: List<Attribute>) =
        arrayListOf<AttributeModel<*>>().apply {
            attributes.forEach { attr ->
                when (attr.validatorType) {
                    // True when the value is empty or exactly "1", so "0", "true" and "yes" all
                    // become false.
                    ValidatorType.BOOLEAN_VALUE -> AttributeModel(
                        name = attr.name,
                        value = if (attr.value.isEmpty()) true else attr.value == "1"
                    ).let { this.add(it) }

                    // A value that is not an integer is kept with a null value rather than
                    // dropped; validator types other than these three are skipped.
                    ValidatorType.NUMERIC -> AttributeModel(
                        name = attr.name,
                        value = attr.value.toIntOrNull()
                    ).let { this.add(it) }

                    ValidatorType.TEXT -> AttributeModel(
                        name = attr.name,
                        value = attr.value
                    ).let { this.add(it) }

                    else -> {
                        //Type not supported yet
                    }
                }
            }
        }

    /**
     * Returns the default when the name is absent, when its type is not NUMERIC, or when toInt
     * throws on the text, which also logs a warning. So "5" gives 5, while "abc" gives the
     * default.
     */
    private fun getIntAttribute(attributes: List<Attribute>, attribute: KnownAttributes): Int =
        try {
            getOptionalStringAttribute(
                attributes,
                attribute,
                ValidatorType.NUMERIC
            )?.toInt() ?: (attribute.defaultValue as Int)
        } catch (e: Exception) {
            logger.warn("Returning default value for attribute \"${attribute.paramName}\". Error message -> ${e.message}")
            attribute.defaultValue as Int
        }


    private fun getStringAttribute(attributes: List<Attribute>, attribute: KnownAttributes): String =
        try {
            getOptionalStringAttribute(
                attributes,
                attribute,
                ValidatorType.TEXT
            ) ?: (attribute.defaultValue as String)

        } catch (e: Exception) {
            logger.warn("Returning default value for attribute \"${attribute.paramName}\". Error message -> ${e.message}")
            attribute.defaultValue as String
        }

    /**
     * Only the first attribute with a matching name is checked, so a type mismatch there gives
     * null even if a later attribute with that name has the right type. No match makes first
     * throw, which is logged and turned into null.
     */
    private fun getOptionalStringAttribute(
        attributes: List<Attribute>,
        attribute: KnownAttributes,
        validatorType: ValidatorType
    ): String? =
        try {
            attributes.first {
                it.name == attribute.paramName
            }.let {
                if (validatorType == it.validatorType)
                    it.value
                else
                    null
            }
        } catch (e: Exception) {
            logger.warn(e.message)
            null
        }

    // Strips the request counter config from each network tag
    private fun removeExtraConfig(networkConfigList: List<NetworkConfigModel>) =
        arrayListOf<NetworkConfigModel>().apply {
            networkConfigList.forEach {
                NetworkConfigModel(
                    network = it.network,
                    value = removeNetworkRequestCounterConfig(it.value),
                    rewardedType = it.rewardedType
                ).let { networkConfig ->
                    this.add(networkConfig)
                }
            }
        }

    /**
     * Keeps only the text before the first "&maxRequests", which also drops anything after it,
     * such as cooldown: "id=7&maxRequests=3&cooldown=60" becomes "id=7". Tags without that
     * substring come back unchanged.
     */
    private fun removeNetworkRequestCounterConfig(tag: String): String {
        val reg = """&maxRequests"""
        return if (tag.contains(reg)) {
            tag.split(reg.toRegex())
                .let { it.take(it.indexOfLast { element -> element.isNotEmpty() } + 1) }[0]
        } else
            tag
    }

}
