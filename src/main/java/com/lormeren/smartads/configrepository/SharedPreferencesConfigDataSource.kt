/*
 * Caches the last server configuration as one JSON string in the default SharedPreferences and
 * reads it back as ConfigData. saveConfigData serializes the model with Gson and stores it.
 * loadConfiguration reads the string, logs a pretty-printed copy, parses it with Gson and reports
 * onSuccess or onFailure. An absent or empty entry counts as no cache.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class SharedPreferencesConfigDataSource(val context: Context) : ConfigDataSource {
    private val logger = Logger.getLogger("SmartAds", SharedPreferencesConfigDataSource::class.java.simpleName)
    /**
     * This is the only key the class reads or writes; renaming it would leave configurations
     * already stored on devices unreachable.
     */
    private val SAVED_JSON_STRING_KEY = "ARSavedJsonStringKey"

    override fun loadConfiguration(onSuccess: (configData: ConfigData) -> Unit, onFailure: () -> Unit) {
        logger.verbose("[CONFIG] Loading cached configuration.")

        val jsonString = getJsonStringFromSharedPreferences()

        if (jsonString != null) {
            logger.verbose("[CONFIG] Cached configuration found.")

            // The JSONObject is built only for logging and runs before the Gson parse; Gson then
            // works on the stored string itself.
            val log = URLDecoder.decode(JSONObject(jsonString.replaceSinglePercent()).toString(3), "UTF-8")
            logger.verbose(log)

            val configData = tryToConvertJsonStringToAdDataConfigModel(jsonString)

            if (configData != null) {
                onSuccess(configData)
            } else {
                onFailure()
            }
        } else {
            logger.error("[CONFIG] Cached configuration wasn't found.")

            onFailure()
        }
    }

    /**
     * Gson signals bad input with its own runtime exceptions, which reach the generic catch; any
     * failure returns null, and loadConfiguration turns that null into onFailure.
     */
    private fun tryToConvertJsonStringToAdDataConfigModel(jsonString: String): ConfigData? {
        println(jsonString)

        var configData: ConfigData? = null

        try {
            configData = Gson().fromJson(jsonString, ConfigData::class.java)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load sharedPreferences configuration: ${e.message}")
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load sharedPreferences configuration: ${e.message}")
        }

        return configData
    }

    private fun getJsonStringFromSharedPreferences(): String? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The default of "" makes a missing key look the same as a stored empty string; both
        // return null below.
        val savedJson = sharedPreferences.getString(SAVED_JSON_STRING_KEY, "")

        if (savedJson != null && savedJson.isNotEmpty()) {
            return savedJson
        }

        return null
    }

    private fun saveJsonString(savedJsonString: String) {
        logger.verbose("Saving json config")
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putString(SAVED_JSON_STRING_KEY, savedJsonString)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after a save in the same process sees the new string.
        editor.apply()
    }

    fun saveConfigData(configData: ConfigData) {
        // The cache holds Gson's serialization of the parsed model, not the server's original
        // body.
        val stringJson = Gson().toJson(configData)
        saveJsonString(stringJson)
    }
}
