/*
 * Routes Unity Ads SDK callbacks to one UnityAdsRouterListener per placement id, as a singleton.
 * Callers first call init to commit the GDPR consent metadata and start SDK initialization, then
 * register a listener with addListener. requestAdForPlacement answers at once, from current
 * readiness, through onAdLoaded or onAdFailedToLoad, and presentAdForPlacement shows the ad. Later
 * SDK callbacks for that placement reach its listener. Initialization is tracked locally and moved
 * to INITIALIZED lazily, by polling UnityAds.isInitialized.
 */
package com.lormeren.smartads.networkAd.manager.unityAd

import android.app.Activity
import com.lormeren.smartads.entity.AdTypeModel.INTERSTITIAL
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter.UnityRouterError.Companion.fromUnityAdsError
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter.UnityRouterError.LOAD_ERROR
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter.UnityRouterError.PRESENTATION_ERROR
import com.unity3d.ads.UnityAds
import com.unity3d.ads.mediation.IUnityAdsExtendedListener
import com.unity3d.ads.metadata.MetaData

object UnityAdsRouter : IUnityAdsExtendedListener {

    private val logger = DefaultLogger(this.javaClass.simpleName, INTERSTITIAL.logValue)

    /**
     * Holds one listener per placement id: adding again for the same id replaces the earlier
     * listener, and callbacks for ids with no listener are dropped.
     */
    private val listeners: HashMap<String, UnityAdsRouterListener> = hashMapOf()

    /**
     * Only init sets INITIALIZING and only updateInitState sets INITIALIZED; nothing moves the
     * state back, so while the SDK never reports initialized, every later init call returns early.
     */
    private var initState = SdkState.NOTINITIALIZED

    private enum class SdkState {
        NOTINITIALIZED,
        INITIALIZING,
        INITIALIZED
    }

    enum class UnityRouterError {
        INITIALIZATION_ERROR,
        PRESENTATION_ERROR,
        LOAD_ERROR,
        NO_FILL, OTHER;

        companion object {
            /**
             * Folds SDK errors into coarse categories: for example, VIDEO_PLAYER_ERROR becomes
             * PRESENTATION_ERROR, which onUnityAdsError forwards, while the initialization and
             * OTHER groups are only logged there. LOAD_ERROR and NO_FILL are never produced by
             * this mapping.
             */
            fun fromUnityAdsError(error: UnityAds.UnityAdsError): UnityRouterError {
                return when (error) {
                    UnityAds.UnityAdsError.NOT_INITIALIZED,
                    UnityAds.UnityAdsError.INITIALIZE_FAILED,
                    UnityAds.UnityAdsError.INIT_SANITY_CHECK_FAIL -> INITIALIZATION_ERROR
                    UnityAds.UnityAdsError.SHOW_ERROR,
                    UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR -> PRESENTATION_ERROR
                    UnityAds.UnityAdsError.AD_BLOCKER_DETECTED,
                    UnityAds.UnityAdsError.DEVICE_ID_ERROR,
                    UnityAds.UnityAdsError.FILE_IO_ERROR,
                    UnityAds.UnityAdsError.INTERNAL_ERROR,
                    UnityAds.UnityAdsError.INVALID_ARGUMENT -> OTHER
                }
            }
        }
    }

    fun init(
        activity: Activity,
        gameId: String,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean
    ) {
        // Returns early after the first call, so the consent metadata and initialize are not
        // repeated while starting or once started.
        if (initState == SdkState.INITIALIZING || initState == SdkState.INITIALIZED) {
            logger.verbose("init - Cannot init UnityAds SDK. Current statatus: $initState")
            return
        }

        logger.verbose("init - Initializing UnityAds [gameId = $gameId]...")

        val gdprMetaData = MetaData(activity)
        gdprMetaData.set("gdpr.consent", hasGDPRConsent)
        gdprMetaData.commit()

        // The state becomes INITIALIZING right after the initialize call and is confirmed only
        // later, by updateInitState.
        UnityAds.initialize(activity, gameId, this)
        initState = SdkState.INITIALIZING
    }

    fun isInitialized() = UnityAds.isInitialized()

    fun addListener(placementId: String, listener: UnityAdsRouterListener) {
        listeners[placementId] = listener
    }

    fun removeListener(placementId: String) {
        listeners.remove(placementId)
    }

    fun requestAdForPlacement(placementId: String) {
        logger.verbose("requestAdForPlacement - [placement = $placementId]")
        updateInitState()
        // Answers from current state without asking the SDK to load anything. For example, if the
        // SDK is initialized and the placement is ready but no listener is registered, the ad is
        // unavailable and the failure callback has no listener to reach. On failure, the SDK's
        // placement state name becomes the message.
        if (!isAdAvailable(placementId)) {
            val status = UnityAds.getPlacementState(placementId)
            listeners[placementId]?.onAdFailedToLoad(LOAD_ERROR, status.name)
        } else {
            listeners[placementId]?.onAdLoaded()
        }
    }

    fun presentAdForPlacement(activity: Activity, placementId: String) {
        UnityAds.show(activity, placementId)
    }

    fun isAdAvailable(placementId: String): Boolean {
        updateInitState()
        // All three must hold: the local state is INITIALIZED after the refresh, the SDK reports
        // the placement ready, and a listener is registered for the id.
        return initState == SdkState.INITIALIZED &&
                UnityAds.isReady(placementId) &&
                listeners[placementId] != null
    }

    private fun updateInitState() {
        // The promotion only goes one way; a false result leaves the current state unchanged.
        if (UnityAds.isInitialized()) {
            initState = SdkState.INITIALIZED
        }
    }

    override fun onUnityAdsReady(placementId: String) {
        logger.verbose("onUnityAdsReady - [placementId = $placementId]")
    }

    override fun onUnityAdsStart(placementId: String) {
        logger.verbose("onUnityAdsStart - [placementId = $placementId]")
        listeners[placementId]?.onAdOpened()
    }

    override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
        logger.verbose("onUnityAdsFinish - [placementId = $placementId] [finishState = $finishState]")
        // SKIPPED maps to onAdSkipped, which a listener may leave as its empty default; COMPLETED
        // maps to onAdClosed; ERROR maps to onAdFailedToPresent with the state name as the
        // message.
        when (finishState) {
            UnityAds.FinishState.SKIPPED -> listeners[placementId]?.onAdSkipped()
            UnityAds.FinishState.COMPLETED -> listeners[placementId]?.onAdClosed()
            UnityAds.FinishState.ERROR -> listeners[placementId]?.onAdFailedToPresent(
                PRESENTATION_ERROR,
                finishState.name
            )
            else -> {/* Nothing to do */
            }
        }
    }

    override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, placementId: String) {
        // Only presentation errors reach the listener; the others are just logged, and errors for
        // placements without a listener are not logged at all.
        listeners[placementId]?.let {
            logger.verbose("onUnityAdsError - [placementId = $placementId] [unityAdsError = $unityAdsError]")
            when (val error = fromUnityAdsError(unityAdsError)) {
                PRESENTATION_ERROR -> it.onAdFailedToPresent(error, unityAdsError.name)
                else -> logger.verbose("onUnityAdsLoadError")
            }
        }
    }

    override fun onUnityAdsClick(placementId: String) {
        logger.verbose("onUnityAdsClick - [placementId = $placementId]")
        // Each click is reported to the listener as leaving the application.
        listeners[placementId]?.onAdLeftApplication()
    }

    override fun onUnityAdsPlacementStateChanged(
        placementId: String,
        oldState: UnityAds.PlacementState,
        newState: UnityAds.PlacementState
    ) {
        // Nothing to do
    }
}
