/*
 * Sets out four log levels, each taking a message, an optional ad and an optional suffix. The last
 * two default to null, so callers may leave them out.
 */
package com.lormeren.smartads.log

import com.lormeren.smartads.networkAd.NetworkAd

interface SmartAdsLogger {
    fun verbose(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun debug(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun warn(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun error(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
}
