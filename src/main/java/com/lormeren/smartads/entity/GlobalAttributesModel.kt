/*
 * Holds the config version, nullable but defaulting to 0.
 */
package com.lormeren.smartads.entity

data class GlobalAttributesModel(val configVersion: Int? = 0)
