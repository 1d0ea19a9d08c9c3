/*
 * Receives the consent-needed and consent-given flags at creation and on change.
 */
package com.lormeren.smartads.gdpr

interface GdprManagerListener {
    fun onGdprCreated(needsGDPRConsent: Boolean, hasGDPRConsent: Boolean)
    fun onGdprChanged(needsGDPRConsent: Boolean, hasGDPRConsent: Boolean)
}
