/*
 * Three property models, one each for the standard, interstitial and rewarded ad kinds, that add
 * nothing to AdPropertiesModel: each passes all its arguments on unchanged. Since adType is a
 * parameter rather than fixed, nothing here ties a class to the matching ad type.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

/**
 * Because satisfactionPolicies has a default but attributes, which follows it, does not, a caller
 * can leave the policies out only by using named arguments.
 */
class StandardPropertiesModel(
    adType: AdTypeModel,
    globalTagList: List<NetworkConfigModel>,
    placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    satisfactionPolicies: List<SatisfactionPolicy> = emptyList(),
    attributes: List<AttributeModel<*>>,
    waterfallModel: WaterfallModel?
) : AdPropertiesModel(adType, globalTagList, placementsDefinitionsMap, networkRequestCounterConfigs,
    satisfactionPolicies, attributes, waterfallModel)

/**
 * Same signature and pass-through as StandardPropertiesModel, so only the class name tells the
 * kinds apart.
 */
class InterstitialPropertiesModel(
    adType: AdTypeModel,
    globalTagList: List<NetworkConfigModel>,
    placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    satisfactionPolicies: List<SatisfactionPolicy> = emptyList(),
    attributes: List<AttributeModel<*>>,
    waterfallModel: WaterfallModel?
) : AdPropertiesModel(adType, globalTagList, placementsDefinitionsMap, networkRequestCounterConfigs,
    satisfactionPolicies, attributes, waterfallModel)

/**
 * Same shape again. Code that branches on the runtime class relies on the caller having built the
 * right one.
 */
class RewardedPropertiesModel(
    adType: AdTypeModel,
    globalTagList: List<NetworkConfigModel>,
    placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    satisfactionPolicies: List<SatisfactionPolicy> = emptyList(),
    attributes: List<AttributeModel<*>>,
    waterfallModel: WaterfallModel?
) : AdPropertiesModel(adType, globalTagList, placementsDefinitionsMap, networkRequestCounterConfigs,
    satisfactionPolicies, attributes, waterfallModel)
