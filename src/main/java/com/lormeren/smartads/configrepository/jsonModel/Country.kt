/*
 * Immutable wrapper holding a country name; equality compares that name.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Country(
    val name: String
)
