/*
 * Delivers one ad configuration as an AdModel through a callback, trying sources in a fixed order.
 * Unless forceDeviceAdConfig is set, the server is asked first. A successful response is written
 * to the SharedPreferences cache and then mapped. A failed response falls back to the cache, and a
 * failed cache read falls back to the JSON bundled in raw resources. With forceDeviceAdConfig set,
 * the bundled file is the only source, and all sources end in the same mapping and callback step.
 */
package com.lormeren.smartads.configrepository

import android.content.Context

import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.AdModelMapper
import com.lormeren.smartads.helper.SmartAdsInformationHelper

class ConfigRepository(val forceDeviceAdConfig: Boolean, val context: Context) {
    /**
     * The identifier, country and version are used only to build the remote request; the forced
     * local branch ignores them.
     */
    fun retrieveAdDataConfiguration(onConfigurationRetrieved: (adDataConfiguration: AdModel) -> (Unit)) {
        val appInfo = ApplicationInfo.getInstance()
        val applicationIdentifier = appInfo.appIdentifier
        val countryCode = SmartAdsInformationHelper.getCountry()
        val appVersion = SmartAdsInformationHelper.getAppVersion(
                context)
        if (forceDeviceAdConfig) {
            loadFromLocal(LocalConfigDataSource(context), onConfigurationRetrieved)
        } else {
            loadFromRemote(RemoteConfigDataSource(context, applicationIdentifier, countryCode, appVersion), onConfigurationRetrieved)
        }
    }

    private fun loadFromRemote(remoteConfigDataSource: RemoteConfigDataSource, onConfigurationRetrieved: (adDataConfiguration: AdModel) -> (Unit)) {
        val cacheConfigDataSource = SharedPreferencesConfigDataSource(context)

        // On failure, falls back to the cached configuration
        remoteConfigDataSource.loadConfiguration({
            // Saving comes before the callback, so the cache already holds this configuration when
            // the caller receives it.
            cacheConfigDataSource.saveConfigData(it)
            mapToAdModelAndRunCallback(it, onConfigurationRetrieved)
        }, {
            // Reached both on an HTTP error and on a body that fails to parse, so a bad server
            // answer never overwrites the cache.
            loadFromCache(cacheConfigDataSource, onConfigurationRetrieved)
        })
    }

    private fun loadFromLocal(localConfigDataSource: LocalConfigDataSource, onConfigurationRetrieved: (adDataConfiguration: AdModel) -> (Unit)) {
        // This is the end of every fallback chain: the failure lambda is empty, so if the bundled
        // file can't be read, onConfigurationRetrieved is not called at all.
        localConfigDataSource.loadConfiguration({
            mapToAdModelAndRunCallback(it, onConfigurationRetrieved)
        }, {
        })
    }

    private fun loadFromCache(cacheConfigDataSource: SharedPreferencesConfigDataSource, onConfigurationRetrieved: (adDataConfiguration: AdModel) -> (Unit)) {
        val localConfigDataSource = LocalConfigDataSource(context)

        // On failure, falls back to the bundled configuration
        cacheConfigDataSource.loadConfiguration({
            mapToAdModelAndRunCallback(it, onConfigurationRetrieved)
        }, {
            loadFromLocal(localConfigDataSource, onConfigurationRetrieved)
        })
    }

    private fun mapToAdModelAndRunCallback(configData: ConfigData, callbackFn: (adDataConfiguration: AdModel) -> Unit) {
        val adModel = AdModelMapper.fromConfigDataToAdModel(configData)
        adModel.print()
        callbackFn(adModel)
    }
}
