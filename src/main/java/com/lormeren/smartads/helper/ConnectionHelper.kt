/*
 * Turns the connection type reported by ConnectReachability into an enum that carries both an
 * integer code and a log label.
 */
package com.lormeren.smartads.helper

import com.lormeren.connectreachability.ConnectReachability

object ConnectionHelper {

    fun getConnectionStatus(connectReachability: ConnectReachability = ConnectReachability.instance()) =
        try {
            ConnectionStatus.fromValue(connectReachability.connectionType)
        } catch (exception: RuntimeException) {
            exception.printStackTrace()
            ConnectionStatus.UNDEFINED_NETWORK
        }

    enum class ConnectionStatus(val constValue: Int, val logValue: String) {
        OFFLINE(-1, "offline"),
        UNDEFINED_NETWORK(0, "undefined"),
        MOBILE_NETWORK(1, "wan"),
        WIFI_NETWORK(2, "wifi");

        companion object {
            fun fromValue(value: Int) =
                when (value) {
                    MOBILE_NETWORK.constValue -> MOBILE_NETWORK
                    WIFI_NETWORK.constValue -> WIFI_NETWORK
                    OFFLINE.constValue -> OFFLINE
                    else -> UNDEFINED_NETWORK
                }
        }
    }
}
