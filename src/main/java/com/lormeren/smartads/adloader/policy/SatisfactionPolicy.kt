package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * When a loaded ad meets a policy, the crazyfall loader keeps it and stops looking for a better one.
 */
interface SatisfactionPolicy {
    fun isMet(networkAd: NetworkAd): Boolean
    fun description(): String
}

/** Met by an ad of the first (best) level. */
class BestAdPolicy : SatisfactionPolicy {
    override fun isMet(networkAd: NetworkAd) = networkAd.level == 0
    override fun description() = "BestAdPolicy"
}

/** Met by an ad of the given level or a better one (levels count from 0). */
class SatisfactoryLevelPolicy(private val level: Int) : SatisfactionPolicy {
    override fun isMet(networkAd: NetworkAd) = networkAd.level <= level
    override fun description() = "SatisfactoryLevelPolicy [level = $level]"
}

/** Met by an ad of one of the given networks. */
class NetworkProviderPolicy(private val networks: List<NetworkModel>) : SatisfactionPolicy {
    override fun isMet(networkAd: NetworkAd) = networkAd.requestedNetwork in networks || networkAd.definedNetwork in networks
    override fun description() = "NetworkProviderPolicy [networks = $networks]"
}
