/*
 * Same fields as Fullscreen; equality compares all four, lists element-wise.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class NativeAds(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>,
    val attributes: List<Attribute>
)
