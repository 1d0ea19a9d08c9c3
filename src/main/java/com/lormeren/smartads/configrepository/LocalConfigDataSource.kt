/*
 * Reads the ad configuration bundled with the app as a raw resource and parses it with Gson into
 * ConfigData. getSmartAdsJsonStringFromRaw picks the phone or tablet file from the screen metrics.
 * It turns a missing or unreadable resource into FileNotFoundException. loadConfiguration catches
 * that and any other exception and reports it only through onFailure.
 */
package com.lormeren.smartads.configrepository

import android.content.Context

import com.google.gson.Gson
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.FileManager
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.helper.ScreenMetrics

import java.io.FileNotFoundException
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class LocalConfigDataSource(val context: Context) : ConfigDataSource {

    private val logger = Logger.getLogger("SmartAds", LocalConfigDataSource::class.java.simpleName)

    override fun loadConfiguration(onSuccess: (configData: ConfigData) -> (Unit), onFailure: () -> (Unit)) {
        try {
            val smartAdsJsonStringFromRaw = getSmartAdsJsonStringFromRaw()
            // The JSONObject is built only for logging, from the percent-adjusted text; Gson
            // parses the unmodified string. A malformed file still fails here with JSONException.
            val jsonObject = JSONObject(smartAdsJsonStringFromRaw.replaceSinglePercent())
            // URLDecoder rejects a malformed percent sequence with IllegalArgumentException, which
            // the generic catch turns into a failure, even though the JSON itself parsed.
            val log = URLDecoder.decode(jsonObject.toString(3), "UTF-8")
            logger.verbose(log)
            val configData = Gson().fromJson(smartAdsJsonStringFromRaw, ConfigData::class.java)
            // onSuccess runs inside the try block, so an exception thrown by the caller's callback
            // is caught below and onFailure is then called as well.
            onSuccess(configData)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load cache configuration: ${e.message}")
            onFailure()
        } catch (e: FileNotFoundException) {
            logger.error("[CONFIG] Error while trying to load cache configuration: ${e.message}")
            onFailure()
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load cache configuration: ${e.message}")
            onFailure()
        }
    }

    /**
     * @throws FileNotFoundException in case there is no resource JSON file or it can't be read
     */
    @Throws(FileNotFoundException::class)
    private fun getSmartAdsJsonStringFromRaw(): String {
        // A tablet loads smart_ads_tablet and any other device loads smart_ads_phone; if the
        // chosen file is absent, the other one is not tried.
        val jsonAssetName = if (ScreenMetrics.isTablet(context)) "smart_ads_tablet" else "smart_ads_phone"

        logger.debug("[CONFIG] Loading local configuration from file '${jsonAssetName}.json'")

        val resourceId = context.resources.getIdentifier(jsonAssetName, "raw", context.packageName)

        // getIdentifier returns 0 when no raw resource of that name exists in the app's package.
        if (resourceId == 0) {
            throw FileNotFoundException("Missing $jsonAssetName json file. (raw)")
        }

        return FileManager.readRawTextFile(context, resourceId)
                ?: throw FileNotFoundException("Missing SmartAds json resource. (MUST be named smart_ads_phone and smart_ads_tablet")
    }
}
