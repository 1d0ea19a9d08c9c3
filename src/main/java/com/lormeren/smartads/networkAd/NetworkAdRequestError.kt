/*
 * A load failure: a type (NO_FILL, OTHER or TIMEOUT) and a message, both printed by toString.
 */
package com.lormeren.smartads.networkAd

class NetworkAdRequestError(val type: NetworkAdRequestErrorType, val msg: String) {
    enum class NetworkAdRequestErrorType { NO_FILL, OTHER, TIMEOUT }

    override fun toString() = "NetworkAdRequestError [type=$type][message=$msg]"
}
