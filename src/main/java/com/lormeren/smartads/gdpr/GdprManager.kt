/*
 * Holds one process-wide GDPR consent state (whether consent is needed and whether it was given)
 * and reports it to a single optional listener. The first setup or update after start or destroy
 * fires onGdprCreated. Later updates fire onGdprChanged. destroy clears the state and listener, so
 * the next update counts as first again.
 */
package com.lormeren.smartads.gdpr

object GdprManager {
    var needGdpr = false
        private set
    var hasGdpr = false
        private set

    var listener: GdprManagerListener? = null
    private var initialized = false

    @Synchronized
    fun setupGdprConsent(needGdpr: Boolean, hasGdpr: Boolean) {
        initialized = true

        this.needGdpr = needGdpr
        this.hasGdpr = hasGdpr

        listener?.onGdprCreated(this.needGdpr, this.hasGdpr)
    }

    @Synchronized
    fun updateGdprConsent(needGdpr: Boolean, hasGdpr: Boolean) {
        if (!initialized) {
            setupGdprConsent(needGdpr, hasGdpr)
            return
        }

        this.needGdpr = needGdpr
        this.hasGdpr = hasGdpr

        listener?.onGdprChanged(this.needGdpr, this.hasGdpr)
    }

    fun destroy() {
        needGdpr = false
        hasGdpr = false
        listener = null
        initialized = false
    }
}
