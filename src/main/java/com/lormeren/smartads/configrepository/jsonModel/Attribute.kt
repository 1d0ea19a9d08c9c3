/*
 * Immutable record of one named setting, its required flag and validatorType.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Attribute(
    val id: Int,
    val name: String,
    val value: String,
    val required: Boolean,
    val description: String,
    val possibleValues: String,
    val validatorType: ValidatorType
)
