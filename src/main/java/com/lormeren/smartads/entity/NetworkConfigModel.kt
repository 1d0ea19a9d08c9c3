/*
 * Pairs a network with a URL-encoded config value and optional rewarded and ad types. toString
 * renders it as, for example, "ADMOB -> decodedValue (REWARDED_VIDEO)".
 */
package com.lormeren.smartads.entity

import java.net.URLDecoder

class NetworkConfigModel(
    var network: NetworkModel,
    value: String,
    var rewardedType: RewardedTypeModel? = null,
    var adType: AdTypeModel = AdTypeModel.UNKNOWN
) {

    // Stored URL-encoded, decoded on every read
    var value: String = value
        get() = URLDecoder.decode(field, "UTF-8")

    override fun toString(): String =
        network.toString() +
            " -> " + value + " " + typeOrEmpty(rewardedType)

    /**
     * A null type adds nothing, so the string then ends with a trailing space.
     */
    private fun typeOrEmpty(type: RewardedTypeModel?): String =
        type?.let { "(" + type.name + ")" } ?: ""

}
