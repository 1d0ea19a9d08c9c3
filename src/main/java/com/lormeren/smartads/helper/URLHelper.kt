package com.lormeren.smartads.helper

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object URLHelper {

    /**
     * Splits a query string such as "tag=a%20b&cooldown=30" into its decoded pairs. A part without
     * '=' (e.g. a plain ad unit id) becomes a key with an empty value.
     */
    @Throws(UnsupportedEncodingException::class)
    fun decodeQueryString(query: String): Map<String, String> =
        query.split("&").filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore("=")
            val value = pair.substringAfter("=", "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
