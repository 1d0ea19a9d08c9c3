/*
 * Ties one NetworkAd to a DefaultLogger, so callers log at four levels without passing the ad each
 * time. Every message gets that ad's info appended, and no prefix is set.
 */
package com.lormeren.smartads.log

import com.lormeren.smartads.networkAd.NetworkAd

class NetworkAdLogger(className: String?, name: String? = null, val ad: NetworkAd) {

    var logger = DefaultLogger(className, name)

    fun verbose(message: String, messageSuffix: String? = null) {
        logger.verbose(message, ad, messageSuffix)
    }

    fun debug(message: String, messageSuffix: String? = null) {
        logger.debug(message, ad, messageSuffix)
    }

    fun warn(message: String, messageSuffix: String? = null) {
        logger.warn(message, ad, messageSuffix)
    }

    fun error(message: String, messageSuffix: String? = null) {
        logger.error(message, ad, messageSuffix)
    }
}
