/*
 * Starts each ad network SDK the library uses, passes it the GDPR choice, and tracks which SDKs
 * have reported ready. initializeAdNetworks first resets networksInitializationStatus to false for
 * every tracked network. It then runs the per-network initializers in a fixed order on the UI
 * thread, taking app keys and ad units from the tags map keyed by NetworkModel. Each initializer
 * calls setInitializationAsFinished either at once or from its SDK's completion callback, and the
 * status map is cleared once no entry is false. updateProvidersGDPRConsent can be called later to
 * push a changed consent value to IronSource, AppLovin and Unity Ads.
 */
package com.lormeren.smartads.networkAd

import android.app.Activity
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.facebook.ads.AudienceNetworkAds
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkConfigModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.google.android.gms.ads.MobileAds
import com.ironsource.mediationsdk.IronSource
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.unity3d.ads.metadata.MetaData
import net.pubnative.lite.sdk.HyBid
import java.util.EnumMap

@Suppress("UNCHECKED_CAST")
object NetworkAdProviderManager {

    private val logger = Logger.getLogger("SmartAds", this::class.java.simpleName)

    private var providerInitializationListener: (() -> Unit)? = null

    /**
     * Readiness per network: false after populateNetworksInitializationStatus, true once that
     * network is marked finished. Networks that are not keys here are ignored by
     * setInitializationAsFinished.
     */
    private val networksInitializationStatus =
        EnumMap<NetworkModel, Boolean>(NetworkModel::class.java)

    /**
     * Stores the callback and reseeds the status map before any SDK starts, so a callback from an
     * earlier run cannot mark a network as finished in the new run.
     */
    fun initializeAdNetworks(
        activity: Activity,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean,
        tags: EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>,
        onProvidersInitialized: () -> Unit
    ) {
        providerInitializationListener = onProvidersInitialized
        populateNetworksInitializationStatus()

        // The initializers run one after another inside this single block, so
        // onProvidersInitialized is called after each init call has returned. It does not wait for
        // the asynchronous completion callbacks of AppLovin, MobileAds or MoPub.
        runOnUIThread {
            // The following methods will be invoked synchronously
            initializeMoPub(activity, tags[NetworkModel.MOPUB], needsGDPRConsent, hasGDPRConsent)
            initializeAppLovin(activity, needsGDPRConsent, hasGDPRConsent)
            initializeFAN(activity)
            initializeGoogleAds(activity)
            initializeIronSource(activity, tags[NetworkModel.IRON_SOURCE], needsGDPRConsent, hasGDPRConsent)
            initializeUnityAds(activity, tags[NetworkModel.UNITY_ADS], needsGDPRConsent, hasGDPRConsent)
            initializePubnative(activity, tags[NetworkModel.PUBNATIVE], needsGDPRConsent, hasGDPRConsent)
            initializeCriteo(activity, tags[NetworkModel.CRITEO], needsGDPRConsent, hasGDPRConsent)

            onProvidersInitialized()
        }
    }

    //region Update GDPR Consent
    fun updateProvidersGDPRConsent(activity: Activity, hasGDPRConsent: Boolean) {
        // Only IronSource, AppLovin and Unity Ads receive the new value here; the needsGDPRConsent
        // flag plays no part in this method.
        logger.debug("Updating 'hasGDPRConsent' to $hasGDPRConsent")

        // Iron Source
        IronSource.setConsent(hasGDPRConsent)

        // AppLovin
        AppLovinPrivacySettings.setHasUserConsent(hasGDPRConsent, activity)

        // Unity Ads
        MetaData(activity).apply {
            set("gdpr.consent", hasGDPRConsent)
            // The value set on the MetaData object is applied to Unity Ads only through commit.
            commit()
        }

    }
    //endregion Update GDPR Consent

    //region Init Ad Networks
    //region Networks Init Status
    private fun populateNetworksInitializationStatus() {
        // Every tracked key is written, so a map cleared by a finished earlier run is refilled
        // before the initializers start.
        networksInitializationStatus[NetworkModel.APPLOVIN] = false
        networksInitializationStatus[NetworkModel.ADMOB] = false
        networksInitializationStatus[NetworkModel.ADX] = false
        networksInitializationStatus[NetworkModel.MOPUB] = false
        networksInitializationStatus[NetworkModel.AUDIENCE_NETWORK] = false
        networksInitializationStatus[NetworkModel.IRON_SOURCE] = false
        networksInitializationStatus[NetworkModel.UNITY_ADS] = false
        networksInitializationStatus[NetworkModel.VUNGLE] = false
        networksInitializationStatus[NetworkModel.PUBNATIVE] = false
        networksInitializationStatus[NetworkModel.CRITEO] = false
    }

    internal fun setInitializationAsFinished(network: NetworkModel) {
        // After the map has been cleared, or for a network never seeded, such as one outside the
        // list above, the call changes nothing.
        if (networksInitializationStatus.containsKey(network)) {
            networksInitializationStatus[network] = true
            callListenerIfInitializationFinished()
        }
    }

    private fun callListenerIfInitializationFinished() {
        // For example, if only CRITEO is still false, unfinishedNetworks has one entry and the map
        // is kept. Once the last false entry turns true, the map is emptied.
        val unfinishedNetworks = networksInitializationStatus.filterValues { !it }

        if (unfinishedNetworks.isEmpty()) {
            networksInitializationStatus.clear()
        }
    }
    //endregion Networks Init Status

    //region Initialize methods
    private fun getParameterFromFirstTag(
        tags: List<NetworkConfigModel>?,
        paramName: String,
        network: NetworkModel
    ): String? {
        // Returns null without logging when tags is null, logs and returns null for an empty list,
        // and also returns null if decoding throws. Only the first tag is read, so any parameters
        // in later tags are never consulted.
        var parameter: String? = null
        if (tags != null) {
            try {
                if (tags.isNotEmpty()) {
                    // The first tag's value is decoded by URLHelper.decodeQueryString into a map,
                    // and paramName is looked up in it; a missing key also yields null.
                    val firstTagParams = URLHelper.decodeQueryString(tags.first().value)
                    parameter = firstTagParams[paramName]
                } else {
                    logger.error("Could not initialize ${network.name}. $paramName is null")
                }
            } catch (e: Exception) {
                logger.error("Could not parse ${network.name} $paramName [tags = $tags]")
            }
        }

        return parameter
    }

    //region Init AppLovin
    internal fun initializeAppLovin(activity: Activity, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing AppLovin...")

        // AppLovin is marked finished only from the SDK's completion callback, not when this call
        // returns.
        AppLovinSdk.initializeSdk(activity) {
            setInitializationAsFinished(NetworkModel.APPLOVIN)
        }

        // Consent is written only when GDPR applies; otherwise AppLovin keeps its default setting.
        if (needsGDPRConsent) {
            AppLovinPrivacySettings.setHasUserConsent(hasGDPRConsent, activity)
        }
    }
    //endregion Init AppLovin

    //region Init Facebook Audience Network
    internal fun initializeFAN(activity: Activity) {
        AudienceNetworkAds.initialize(activity.application)
        setInitializationAsFinished(NetworkModel.AUDIENCE_NETWORK) // Sync init. Always finished.
    }
    //endregion Init Facebook Audience Network

    //region Init GoogleAds and Ad Exchange
    internal fun initializeGoogleAds(activity: Activity) {
        logger.verbose("Initializing AdMob and Adx...")

        // One SDK serves both networks, so a single completion callback marks both ADMOB and ADX
        // finished.
        MobileAds.initialize(activity) {
            setInitializationAsFinished(NetworkModel.ADMOB)
            setInitializationAsFinished(NetworkModel.ADX)
        }
    }
    //endregion Init GoogleAds and Ad Exchange

    //region Init IronSource
    internal fun initializeIronSource(activity: Activity, tags: List<NetworkConfigModel>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing IronSource...")

        // Both IronSource routers are started with the same appKey. If no appKey is found, neither
        // starts, yet IRON_SOURCE is still marked finished below.
        getParameterFromFirstTag(tags, "appKey", NetworkModel.IRON_SOURCE)?.let { appKey ->
            IronSourceRouter.initAsInterstitial(activity, appKey, needsGDPRConsent, hasGDPRConsent)
            IronSourceRouter.initAsRewarded(activity, appKey, needsGDPRConsent, hasGDPRConsent)
        }

        setInitializationAsFinished(NetworkModel.IRON_SOURCE) // Sync init. Always finished.
    }
    //endregion Init IronSource

    //region Init MoPub
    internal fun initializeMoPub(activity: Activity, tags: List<NetworkConfigModel>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing MoPub...")

        // With null tags MoPub is marked finished at once without starting the SDK. With tags
        // present, marking waits for the SDK's init callback.
        if (tags != null) {
            if (tags.isNotEmpty()) {
                // The whole value of the first tag is passed to the SDK configuration as-is, with
                // no query-string decoding as done for the other networks.
                val mopubConfig = SdkConfiguration.Builder(tags.iterator().next().value).build()
                MoPub.initializeSdk(activity, mopubConfig) {
                    // Apply the GDPR consent once the SDK is ready
                    if (needsGDPRConsent) {
                        // Consent is applied inside the init callback because the personal
                        // information manager is read only after the SDK has started; a null
                        // manager skips it.
                        MoPub.getPersonalInformationManager()?.let { manager ->
                            if (hasGDPRConsent) manager.grantConsent() else manager.revokeConsent()
                        }
                    }
                    setInitializationAsFinished(NetworkModel.MOPUB)
                }
            }
        } else {
            setInitializationAsFinished(NetworkModel.MOPUB)
        }

    }
    //endregion Init MoPub

    //region Init Unity Ads
    internal fun initializeUnityAds(activity: Activity, tags: List<NetworkConfigModel>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing UnityAds...")

        // The gameId is passed as the router's key; without it Unity Ads is not started but is
        // still marked finished below.
        getParameterFromFirstTag(tags, "gameId", NetworkModel.UNITY_ADS)?.let { appKey ->
            UnityAdsRouter.init(activity, appKey, needsGDPRConsent, hasGDPRConsent)
        }

        setInitializationAsFinished(NetworkModel.UNITY_ADS) // Sync init. Always finished.
    }
    //endregion Init Unity Ads

    //region Init Pubnative
    internal fun initializePubnative(activity: Activity, tags: List<NetworkConfigModel>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        // Pubnative is marked finished only when an appToken is found. Otherwise its entry stays
        // false.
        getParameterFromFirstTag(tags, "appToken", NetworkModel.PUBNATIVE)?.let { appToken ->
            HyBid.initialize(appToken, activity.application)
            setInitializationAsFinished(NetworkModel.PUBNATIVE) // Sync init
        }
    }
    //endregion Init Pubnative

    //region Init Criteo
    internal fun initializeCriteo(activity: Activity, tags: List<NetworkConfigModel>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        val suppressedAdSize = AdSize(728, 90)
        val notSuppressedAdSize = AdSize(320,50)

        val minimumInchesToNotSuppress = 8
        val tempNativeTags = ArrayList<AdUnit>()
        val screenSizeInches = ScreenMetrics.screenSizeInInches(activity).toInt()

        // Truncated screen size picks the banner size: 10.1 inches becomes 10, which is at least
        // 8, giving 728x90; 6.5 becomes 6, giving 320x50. A negative size also falls back to
        // 728x90.
        val adSize =
            if (screenSizeInches < 0 || minimumInchesToNotSuppress <= screenSizeInches )
                suppressedAdSize
            else
                notSuppressedAdSize


        // Each tag whose decoded value has a "tag" entry becomes one ad unit, a banner for
        // STANDARD and an interstitial for INTERSTITIAL. Tags without that entry are skipped
        // silently.
        tags?.forEach { tagConfig ->
            val tagQueryParams = URLHelper.decodeQueryString(tagConfig.value)
            tagQueryParams["tag"]?.let { tag ->
                when (tagConfig.adType) {
                    AdTypeModel.STANDARD -> tempNativeTags.add(BannerAdUnit(tag, adSize))
                    AdTypeModel.INTERSTITIAL -> tempNativeTags.add(InterstitialAdUnit(tag))
                    else -> logger.warn("Criteo is not compatible with tags of type ${tagConfig.adType} [${tagConfig.value}]]")
                }
            }
        }

        // If Criteo init throws CriteoInitException, the exception is swallowed and CRITEO stays
        // unmarked.
        try {
            val application = activity.application
            // The publisherId comes only from the first tag, while ad units come from every tag.
            getParameterFromFirstTag(tags, "publisherId", NetworkModel.CRITEO)?.let { publisherId ->
                Criteo.Builder(application, publisherId)
                    .adUnits(tempNativeTags)
                    .init()
                setInitializationAsFinished(NetworkModel.CRITEO) // Sync init
            }
        } catch (ignored: CriteoInitException) {}
    }
    //endregion Init Criteo
    //endregion Initialize methods
    //endregion Init Ad Networks

}
