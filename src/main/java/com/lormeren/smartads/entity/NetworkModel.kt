/*
 * Lists the ad networks, each with the name used in JSON, activity-name prefixes and the parameter
 * tag used in mediation. The companion maps a JSON name back to a constant, or throws
 * InvalidNetworkException when none matches. It also tells whether an activity class name belongs
 * to any network by prefix.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.common.exception.InvalidNetworkException

enum class NetworkModel(
    val jsonName: String,
    private val activityPrefixList: List<String>,
    val paramTagMediation: String
) {

    ADMOB("ADMOB",
        listOf("com.google.android.gms.ads"),
        "adUnitID"
    ),

    ADX("ADX",
        listOf("com.google.android.gms.ads"),
        "adUnitID"
    ),

    /**
     * With no prefixes, this network never matches an activity name.
     */
    AD_COLONY("AD_COLONY",
        arrayListOf(),
        "zone"
    ),

    AD_MANAGER("AD_MANAGER",
        listOf("com.google.android.gms.ads"),
        "adUnitID"
    ),

    APPLOVIN("APPLOVIN",
        listOf("com.applovin"),
        "zone"
    ),

    AUDIENCE_NETWORK("AUDIENCE_NETWORK",
        listOf("com.facebook.ads"),
        "placement_id"
    ),

    CHARTBOOST_PUBLISHER("CHARTBOOST_PUBLISHER",
        listOf("com.chartboost.sdk"),
        ""
    ),

    LORMEREN_TEST("LORMEREN_TEST",
        listOf("com.lormeren.gazeustestad.sdk"),
        ""
    ),

    IRON_SOURCE("IRON_SOURCE",
        listOf("com.ironsource"),
        "instanceid"
    ),

    MOPUB("MOPUB",
        listOf("com.mopub"),
        "adUnitID"
    ),

    UNITY_ADS("UNITY_ADS",
        listOf("com.unity3d"),
        "placementId"
    ),

    VUNGLE("VUNGLE",
        listOf("com.vungle"),
        "pid"
    ),

    /**
     * A full class name works as a prefix, so it also matches any longer name that starts with it.
     */
    OATH("OATH",
        listOf("com.millennialmedia.internal.MMActivity"),
        ""
    ),

    FYBER("FYBER",
        listOf("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
        ""
    ),

    PUBNATIVE("PUBNATIVE",
            listOf("net.pubnative"),
            "appToken"
    ),

    CRITEO("CRITEO",
            listOf("com.criteo.publisher"),
            "tag"
    );

    companion object {

        /**
         * Scans the constants in declaration order and returns at the first matching prefix. For
         * example, "com.unity3d.ads.AdActivity" matches UNITY_ADS. Several networks share the
         * Google prefix, but only a boolean is returned, so the overlap does not matter.
         */
        fun isNetworkActivity(activityName: String): Boolean {
            for (model in NetworkModel.values()) {
                for (activityPrefix in model.activityPrefixList) {
                    if (activityName.startsWith(activityPrefix)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * The comparison is exact and case-sensitive, so "admob" throws.
         */
        fun withName(jsonName: String): NetworkModel {
            for (model in values()) {
                if (model.jsonName == jsonName) {
                    return model
                }
            }
            throw InvalidNetworkException("Could not convert value ($jsonName) to a NetworkModel")
        }

    }

}
