/*
 * Shares NativeAds' exact field shape: waterfall, placements, global tags, attributes.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Fullscreen(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>,
    val attributes: List<Attribute>
)
