/*
 * Builds the parameter maps attached to custom ad analytics events: impression, click, timeout,
 * impression miss and rewarded events. Each public build function creates a ParamMapBuilder, which
 * is seeded with ad format, device type, config version and SDK version. The function then chains
 * setters that write keys into the builder's single HashMap and returns that map. Setters return
 * the builder through apply, so a later setter overwrites an earlier value for the same key.
 * Values read from AdLoaderMetricsBuffer are skipped when they hold -1 or null, and waterfall
 * levels are written one higher than stored.
 */
package com.lormeren.smartads.helper

import android.graphics.RectF
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.toInt
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import java.util.Date

object CustomEventHelper {

    /**
     * The defaults are read from AdTypeManager.instance when the builder is constructed. The
     * config version falls back to 0 when the instance or its globalAttributesModel is null.
     */
    class ParamMapBuilder(
        adTypeFormat: String,
        deviceType: String = ScreenMetrics.deviceType(AdTypeManager.instance?.activity),
        configVersion: Int = AdTypeManager.instance?.globalAttributesModel?.configVersion ?: 0
    ) {
        /**
         * The build functions return this map itself, not a copy, so every setter call in a chain
         * writes into the same object the caller receives.
         */
        val info = HashMap<String, Any?>()

        init {
            info["ad_format"] = adTypeFormat
            info["device_type"] = deviceType
            info["smartads_config_version"] = configVersion
            info["smartads_version"] = CustomEventHelper.getVersion()
        }

        /**
         * ad_network and ad_unit always hold the requested values. The mediator keys are added
         * only when the defined network differs from the requested one; for example, requested X
         * and defined Y writes both pairs. A level of 0 is reported as 1, and a level of -1 is
         * omitted.
         */
        fun adInfo(ad: NetworkAd) = apply {
            info["ad_network"] = ad.requestedNetwork
            info["ad_unit"] = ad.requestedTag

            if (ad.definedNetwork != ad.requestedNetwork) {
                info["mediator_ad_network"] = ad.definedNetwork
                info["mediator_ad_unit"] = ad.definedTag
            }

            waterfalLevelParam("ad_waterfall_level",ad.level)
        }

        fun adCacheInfo(buffer: AdLoaderMetricsBuffer) = apply {
            info["iscached"] = buffer.adIsCached.toInt()
        }

        /**
         * Writes nothing unless the format is the standard one. In that case the ad must be a
         * StandardNetworkAd, or the cast throws ClassCastException.
         */
        fun adSize(ad: NetworkAd) = apply {
            if (info["ad_format"] == AdTypeModel.STANDARD.eventValue) {
                info["ad_size"] =
                    CustomEventHelper.getFormattedSize((ad as StandardNetworkAd).size)
            }
        }

        /**
         * With a null reason, the reason is derived from loopCount and iscached is not written.
         * With an explicit reason, iscached is added as well. buffer.loaderStartTime must be
         * non-null here.
         */
        fun missInfo(reasonToMiss: String? = null, buffer: AdLoaderMetricsBuffer) = apply {
            info["reason_to_miss"] = buildReasonToMiss(reasonToMiss, buffer.loopCount)
            info["time_to_miss"] = timeDiff(buffer.loaderStartTime!!)
            if (reasonToMiss != null) {
                adCacheInfo(buffer)
            }
            waterfallLoadingLevel(buffer.requestAdLevel)
        }

        fun placement(placement: String) = apply {
            info["ad_placement"] = placement
        }

        fun clickSource(clickSource: String?) = apply {
            info["ad_click_source"] = clickSource
        }

        fun impressionCount(impressionCout: Int) = apply {
            info["ad_impression_count"] = impressionCout
        }

        fun connectionStatus(connectionStatus: ConnectionHelper.ConnectionStatus) = apply {
            info["connection_status"] = connectionStatus.logValue
        }

        /**
         * -1 in the buffer means the value was never recorded, so request_count_last_match is left
         * out rather than sent as -1.
         */
        fun adLoaderMetrics(buffer: AdLoaderMetricsBuffer) = apply {
            info["loop_count"] = buffer.loopCount
            info["waterfall_size"] = buffer.loaderSize
            if (buffer.requestCountLastMatch != -1) {
                info["request_count_last_match"] = buffer.requestCountLastMatch
            }
            info["request_count"] = buffer.requestCount
            firstMatchParams(buffer)
        }

        /**
         * Each first-match value is optional: an int counter is skipped at -1, and a string is
         * skipped at null.
         */
        private fun firstMatchParams(buffer: AdLoaderMetricsBuffer) = apply {
            if (buffer.loopCountFirstMatch != -1) {
                info["loop_count_first_match"] = buffer.loopCountFirstMatch
            }
            if (buffer.requestCountFirstMatch != -1) {
                info["request_count_first_match"] = buffer.requestCountFirstMatch
            }

            buffer.adUnitFirstMatch?.let {
                info["ad_unit_first_match"] = it
            }

            buffer.adNetworkFirstMatch?.let {
                info["ad_network_first_match"] = it
            }
        }

        private fun waterfallLoadingLevel(waterfallLevel: Int) = apply {
            waterfalLevelParam("ad_waterfall_loading_level", waterfallLevel)
        }

        // Levels are stored 1-based; -1 means no level
        private fun waterfalLevelParam(paramName: String, waterfallLevel: Int) = apply {
            if (waterfallLevel != -1) {
                info[paramName] = waterfallLevel + 1
            }
        }

        fun timeoutParam(timeoutParam: Int) = apply {
            info["timeout_param"] = timeoutParam
        }

        fun timeToShowParam(buffer: AdLoaderMetricsBuffer) = apply {
            info["time_to_show"] = timeDiff(buffer.loaderStartTime!!)
        }

        // Elapsed seconds since initialTime
        private fun timeDiff(initialTime: Date): Long =
            (Date().time - initialTime.time) / 1000

        /**
         * A supplied reason wins. Otherwise, loopCount 0 gives "no_fill_partial_waterfall", and
         * any other count, e.g. 2, gives "no_fill_full_waterfall".
         */
        private fun buildReasonToMiss(reasonToMiss: String? = null, loopCount: Int) =
            reasonToMiss
                ?: (if (loopCount == 0) "no_fill_partial_waterfall" else "no_fill_full_waterfall")
    }

    /**
     * Needs adLoaderMetrics.loaderStartTime to be set, because timeToShowParam dereferences it.
     */
    fun buildImpressionParamMap(
        adType: AdTypeModel,
        placement: String,
        ad: NetworkAd,
        adLoaderMetrics: AdLoaderMetricsBuffer
    ): Map<String, Any?> = ParamMapBuilder(adType.eventValue)
        .placement(placement)
        .adCacheInfo(adLoaderMetrics)
        .timeToShowParam(adLoaderMetrics)
        .adLoaderMetrics(adLoaderMetrics)
        .adInfo(ad)
        .adSize(ad)
        .info

    fun buildClickParamMap(adType: AdTypeModel, placement: String, ad: NetworkAd): Map<String, Any?> =
        ParamMapBuilder(adType.eventValue)
            .placement(placement)
            .adInfo(ad)
            .adSize(ad)
            .info

    fun buildTimeoutParamMap(
        ad: NetworkAd,
        adType: AdTypeModel,
        connectionStatus: ConnectionHelper.ConnectionStatus,
        timeoutLimit: Int
    ): Map<String, Any?> =
        ParamMapBuilder(adType.eventValue)
            .adInfo(ad)
            .connectionStatus(connectionStatus)
            .timeoutParam(timeoutLimit)
            .info

    /**
     * adInfo runs last and only for a non-null ad. A miss without an ad therefore carries no
     * network, unit or ad_waterfall_level keys, only the loading level from missInfo.
     */
    fun buildImpressionMissParamMap(
        ad: NetworkAd? = null,
        adType: AdTypeModel,
        placement: String,
        connectionStatus: ConnectionHelper.ConnectionStatus,
        adLoaderMetrics: AdLoaderMetricsBuffer,
        reasonToMiss: String? = null
    ): Map<String, Any?> =
        ParamMapBuilder(adType.eventValue)
            .placement(placement)
            .connectionStatus(connectionStatus)
            .adLoaderMetrics(adLoaderMetrics)
            .missInfo(reasonToMiss, adLoaderMetrics).apply {
                ad?.let {
                    adInfo(it)
                }
            }
            .info

    /**
     * The format string comes from the ad's rewarded type instead of AdTypeModel, so the
     * standard-only ad_size key is never produced here.
     */
    fun buildRewardedParamMap(
        placement: String,
        ad: NetworkAd,
        clickSource: String?,
        impressionCount: Int
    ): Map<String, Any?> =
        ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .placement(placement)
            .adInfo(ad)
            .clickSource(clickSource)
            .impressionCount(impressionCount)
            .info

    fun buildRewardedImpressionParamMap(
        placement: String,
        ad: NetworkAd,
        clickSource: String?,
        impressionCount: Int,
        adLoaderMetrics: AdLoaderMetricsBuffer
    ): Map<String, Any?> =
        ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .placement(placement)
            .adLoaderMetrics(adLoaderMetrics)
            .adInfo(ad)
            .timeToShowParam(adLoaderMetrics)
            .adCacheInfo(adLoaderMetrics)
            .clickSource(clickSource)
            .impressionCount(impressionCount)
            .info

    /**
     * Fractional sizes are truncated; for example, width 320.5 and height 50.0 give "{320,50}".
     * Any exception yields "{-1,-1}".
     */
    private fun getFormattedSize(size: RectF) = try {
        "{${size.width().toInt()},${size.height().toInt()}}"
    } catch (e: Exception) {
        "{-1,-1}"
    }

    /**
     * Any RewardedTypeModel value other than the three listed maps to "unknown".
     */
    private fun getRewardedAdFormatStr(rewardedType: RewardedTypeModel) =
        when (rewardedType) {
            RewardedTypeModel.REWARDED_VIDEO -> "rewarded_video"
            RewardedTypeModel.REWARDED_INTERSTITIAL -> "rewarded_interstitial"
            RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED -> "interstitial_adapted_for_rewarded"
            else -> "unknown"
        }

    // Version "x.y.z" as a number with each part zero-padded to three digits
    fun getVersion(): String =
        "5.4.9".split(".").let {
            // Anything that does not split into exactly three parts is returned unchanged. Here
            // "5.4.9" becomes "005004009", which toInt turns into 5004009.
            if (it.size == 3) {
                (it[0].padStart(3, '0') +
                        it[1].padStart(3, '0') +
                        it[2].padStart(3, '0')).toInt().toString()
            } else {
                "5.4.9"
            }
        }
}
