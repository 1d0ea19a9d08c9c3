/*
 * Immutable network and value pair; bannerType alone may be null.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class GlobalTag(
    val network: String,
    val value: String,
    val bannerType: String?
)
