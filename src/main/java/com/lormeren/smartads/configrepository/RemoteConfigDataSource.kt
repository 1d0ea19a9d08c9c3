/*
 * Fetches the ad configuration from the configuration service with an HTTP GET and parses the body
 * into ConfigData. loadConfiguration starts retrieveJsonFromURL inside AsyncTask.execute, off the
 * calling thread, and passes its result to tryToConvertJsonStringToAdDataConfigModel. A body that
 * parses becomes onSuccess. A non-200 status, a null or empty body, or a parse failure each
 * becomes onFailure. The request URL is fixed when the object is constructed.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.os.AsyncTask

import com.google.gson.Gson
import com.lormeren.appengine.http.HttpMethod
import com.lormeren.appengine.http.IRequestCallback
import com.lormeren.appengine.http.Request
import com.lormeren.appengine.http.Response
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData

import java.net.URLDecoder

import org.json.JSONException

class RemoteConfigDataSource(
        val context: Context,
        application: String,
        countryCode: String,
        version: String
) : ConfigDataSource {

    private val logger = Logger.getLogger("SmartAds", RemoteConfigDataSource::class.java.simpleName)
    /**
     * The path and query select one configuration per application identifier, country and app
     * version. The base is the services_url setting, as for the other client services.
     */
    private val CONFIG_JSON_FILE_URL = "${context.getString(context.resources.getIdentifier("services_url", "string", context.packageName))}client-service/mobile/config/banner/v5/${application}?country=${countryCode}&version=${version}"

    override fun loadConfiguration(onSuccess: (configData: ConfigData) -> Unit, onFailure: () -> Unit) {
        logger.debug("request: $CONFIG_JSON_FILE_URL")

        // The request and both callbacks are started from the AsyncTask background executor, not
        // from the caller's thread.
        AsyncTask.execute {
            retrieveJsonFromURL({
                val configData = tryToConvertJsonStringToAdDataConfigModel(it)

                if (configData != null) {
                    onSuccess(configData)
                } else {
                    onFailure()
                }
            }, {
                onFailure()
            })
        }
    }

    internal fun retrieveJsonFromURL(onRequestSuccess: (jsonString: String) -> Unit, onRequestError: () -> Unit) {
        val request = Request(HttpMethod.GET, CONFIG_JSON_FILE_URL)

        val urlLoader = UrlLoader(request)
        // hasDataEncrypted is set before execute, so it applies to this request.
        urlLoader.hasDataEncrypted = true

        urlLoader.execute(object : IRequestCallback {
            override fun onResponse(response: Response) {
                val responseStatus = response.httpStatus

                // Only exactly 200 counts as success; any other status, including other 2xx codes
                // such as 204, is reported as an error.
                if (responseStatus != 200) {
                    logger.error("[CONFIG] HTTP Response error status: $responseStatus")
                    onRequestError()
                } else {
                    val jsonStringResult = response.body

                    if (jsonStringResult != null) {
                        logger.debug("[CONFIG] SmartAds remote configuration")
                        val log = URLDecoder.decode(jsonStringResult.replaceSinglePercent(), "UTF-8")
                        logger.verbose(log)

                        // Catches a body that is non-null but empty; the verbose log above has
                        // already run for it.
                        if (jsonStringResult.isNullOrEmpty()) {
                            logger.error("[CONFIG] The response body is null or empty")
                            onRequestError()
                        } else {
                            onRequestSuccess(jsonStringResult)
                        }
                    } else {
                        logger.error("[CONFIG] The response body is null")
                        onRequestError()
                    }
                }
            }
        })
    }

    /**
     * Gson returns null for null or empty input. On malformed JSON it throws its own runtime
     * exception rather than org.json's JSONException, so that case lands in the generic catch.
     * Every failure yields null.
     */
    internal fun tryToConvertJsonStringToAdDataConfigModel(jsonString: String?): ConfigData? {
        var configData: ConfigData? = null

        try {
            configData = Gson().fromJson(jsonString, ConfigData::class.java)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load remote configuration: ${e.message}")
        } catch (e: Exception) {
            e.printStackTrace()
            logger.error("[CONFIG] Unknown error while trying to load remote configuration: ${e.message}")
        }

        return configData
    }
}
