package com.lormeren.smartads.entity

data class AttributeModel<T>(val name: String, val value: T) {

    /**
     * The attributes the library reads, by their name in the config JSON, with the value used when
     * an attribute is absent.
     */
    enum class KnownAttributes(val paramName: String, val defaultValue: Any) {
        BANNER_REFRESH_SEC("banner_refresh_sec", 30),
        RETRY_DELAY_SEC("retry_delay_sec", 30),
        REQUEST_TIMEOUT_SEC("request_timeout_sec", 15),
        STANDARD_PRELOAD("standard_preload", false),
        RETRY_DELAY_SEC_WITH_AD("retry_delay_sec_with_ad", 60),
        EVENTS_BEFORE_PRESENTATION("events_before_presentation", 0),
        COOLDOWN_SEC_BETWEEN_PRESENTATIONS("cooldown_sec_between_presentations", 0),
        SATISFACTORY_LEVEL("satisfactory_level", 0),
        MUST_SHOW_ADNETWORKS("must_show_adnetworks", ""),
        PROBABILITY("probability", 100)
    }
}
