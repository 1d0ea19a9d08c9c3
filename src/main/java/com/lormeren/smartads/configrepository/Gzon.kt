package com.lormeren.smartads.configrepository

import com.google.gson.Gson

/**
 * The Gson that reads and writes the config: JSON keys are the Kotlin property names.
 */
internal val Gzon = Gson()
