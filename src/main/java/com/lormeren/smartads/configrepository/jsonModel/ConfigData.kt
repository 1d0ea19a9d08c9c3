/*
 * Immutable record holding country, naming and version fields plus standard, nativeAds, fullscreen
 * and rewardedVideo sections.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class ConfigData(
    val country: Country,
    val applicationName: String,
    val configurationVersion: Int,
    val environment: String,
    val standard: Standard,
    val nativeAds: NativeAds,
    val fullscreen: Fullscreen,
    val rewardedVideo: RewardedVideo
)
