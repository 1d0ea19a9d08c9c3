/*
 * Holds a request cap and a cooldown in seconds, both defaulting to 0.
 */
package com.lormeren.smartads.entity

data class RequestCounterModel(
    var maxRequests: Int = 0,
    var cooldownInSec: Int = 0
)
