package com.lormeren.smartads.adtype

interface AdTypeManagerListener {
    /**
     * Called once the config is loaded and the controllers are built.
     */
    fun onManagerInitialized()
}
