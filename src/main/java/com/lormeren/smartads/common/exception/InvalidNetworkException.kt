/*
 * Unchecked exception carrying only the given message.
 */
package com.lormeren.smartads.common.exception

class InvalidNetworkException(message: String) : RuntimeException(message)
