/*
 * Pairs a waterfall's name with its list of typed attributes.
 */
package com.lormeren.smartads.entity

data class WaterfallModel(val name: String, val attributes: List<AttributeModel<*>>)
