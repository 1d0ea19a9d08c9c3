/*
 * Describes a placement's active flag and its display probability, which defaults to 100.
 */
package com.lormeren.smartads.entity

data class PlacementDefinitionModel(

    var isActive: Boolean,
    var placement: String,
    var displayProbability: Number = 100

){

    override fun toString(): String {
        return "probability -> $displayProbability"
    }

}
