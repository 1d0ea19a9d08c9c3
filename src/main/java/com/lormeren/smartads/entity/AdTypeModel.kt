/*
 * Enumerates the ad types; eventValue defaults to logValue lowercased, so "Rewarded Interstitial"
 * becomes "rewarded interstitial".
 */
package com.lormeren.smartads.entity

enum class AdTypeModel(val logValue: String, val eventValue: String = logValue.lowercase()) {
    STANDARD("Standard"),
    INTERSTITIAL("Interstitial"),
    REWARDED("Rewarded"),
    REWARDED_INTERSTITIAL("Rewarded Interstitial"),
    UNKNOWN("Unknown");
}
