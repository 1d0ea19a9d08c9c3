/*
 * Pairs an integer id and an optional name with attribute lists.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Waterfall(
    val attributes: List<Attribute>,
    val id: Int,
    val name: String?
)
