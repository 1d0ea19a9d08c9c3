/*
 * Named placement record with active flag and its own attributes.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Placement(
    val name: String,
    val active: Boolean,
    val description: String,
    val attributes: List<Attribute>
)
