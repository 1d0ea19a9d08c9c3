/*
 * Groups a waterfall with placement, global tag and attribute lists.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class RewardedVideo(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>,
    val attributes: List<Attribute>
)
