/*
 * Holds why an ad presentation failed as a type and an optional message. Equality, hashing and
 * toString all use both values.
 */
package com.lormeren.smartads.networkAd

class NetworkAdPresentationError(
    val type: NetworkAdPresentationErrorType,
    val msg: String?
) {
    enum class NetworkAdPresentationErrorType(val eventReasonToMiss: String) {
        AD_ERROR("ad_presentation_error"), AD_EXPIRED("ad_expired"), AD_DID_NOT_RESPOND(
            "ad_did_not_respond"
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a null argument or an instance of another class is never
        // equal.
        if (javaClass != other?.javaClass) return false

        other as NetworkAdPresentationError

        if (type != other.type) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // For example, AD_EXPIRED with message "x" prints "[type=ad_expired][message=x]".
        return "NetworkAdPresentationError [type=${type.eventReasonToMiss}][message=$msg]"
    }
}
