/*
 * Builds each log line from an optional prefix, the message, an optional ad description and an
 * optional suffix. It then sends the line, at the matching level, to one engine Logger whose tag
 * is fixed at construction.
 */
package com.lormeren.smartads.log

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.info
import com.lormeren.smartads.networkAd.NetworkAd

class DefaultLogger(
    className: String?,
    val name: String? = null,
    private val msgPrefix: String? = null
) : SmartAdsLogger {

    /**
     * For example, name "Banner" gives the tag "SmartAds - Banner", and a null name leaves just
     * "SmartAds".
     */
    val logger: Logger = Logger.getLogger("SmartAds${getName(name)}", className)

    override fun verbose(message: String, ad: NetworkAd?, messageSuffix: String?) {
        val msg = formatMsg(message, ad, messageSuffix)
        logger.verbose(msg)
    }

    override fun debug(message: String, ad: NetworkAd?, messageSuffix: String?) {
        val msg = formatMsg(message, ad, messageSuffix)
        logger.debug(msg)
    }

    override fun warn(message: String, ad: NetworkAd?, messageSuffix: String?) {
        val msg = formatMsg(message, ad, messageSuffix)
        logger.warn(msg)
    }

    override fun error(message: String, ad: NetworkAd?, messageSuffix: String?) {
        val msg = formatMsg(message, ad, messageSuffix)
        logger.error(msg)
    }

    fun getName(name: String?) = if (name != null) " - $name" else ""

    /**
     * For example, prefix "[A]", message "loaded", no ad and suffix "ok" give "[A] loaded ok".
     * Each null part is dropped along with its separator.
     */
    private fun formatMsg(message: String, ad: NetworkAd?, messageSuffix: String?): String {
        var formattedMsg = message
        if (msgPrefix != null) {
            formattedMsg = "$msgPrefix $formattedMsg"
        }
        if (ad != null) {
            formattedMsg += " - ${ad.info()}"
        }
        if (messageSuffix != null) {
            formattedMsg += " $messageSuffix"
        }
        return formattedMsg
    }
}
