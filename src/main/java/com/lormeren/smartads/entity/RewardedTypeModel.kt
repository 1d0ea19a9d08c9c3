/*
 * Lists the rewarded ad types, each with a label and an event key made by lowercasing the label
 * and turning spaces into underscores. For example, "Rewarded Video" becomes "rewarded_video". The
 * two lookups differ only in what a miss yields: UNKNOWN or null.
 */
package com.lormeren.smartads.entity

enum class RewardedTypeModel(val logValue: String, val eventValue: String = logValue.lowercase().replace(" ", "_")) {

    UNKNOWN("Unknown"),
    REWARDED_VIDEO("Rewarded Video"),
    INTERSTITIAL_ADAPTED_FOR_REWARDED("Interstitial adapted for Rewarded"),
    REWARDED_INTERSTITIAL("Rewarded Interstitial");

    companion object {
        fun withTypeNameOrUnknown(value: String?): RewardedTypeModel {
            value?.let {
                for (model in values()) {
                    // The input is lowercased but its spaces are kept, so "REWARDED_VIDEO" matches
                    // while "Rewarded Video" does not.
                    if (model.eventValue == value.lowercase()) {
                        return model
                    }
                }
            }
            return UNKNOWN
        }

        fun withTypeNameOrNull(value: String?): RewardedTypeModel? {
            value?.let {
                for (model in values()) {
                    if (model.eventValue == value.lowercase()) {
                        return model
                    }
                }
            }
            return null
        }
    }

}
