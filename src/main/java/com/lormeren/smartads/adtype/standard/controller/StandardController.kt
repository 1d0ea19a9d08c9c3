package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel.STANDARD
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd

/**
 * Represents a Standard Presentation Controller.
 *
 * @property activity Holds the reference of the [Activity] in which the Controller Presenter will
 * be used to show the Standard.
 * @property tags Holds the initial tag list for [AdTypeController]. This list is used
 * to create [NetworkAd] instances.
 * @property placements All placements of [StandardController] that can be triggered.
 * @property controllerListener A [AdTypeControllerListener] for the [StandardController].
 * @property eventDispatcher An instance of [EventDispatcher] used to send events.
 * @property retryIntervalInSec A interval that will be added to the next try of loading.
 * @property networkRequestCounterConfigs A map containing each [NetworkModel] used and its max
 *  count of requests
 * @property presenter A [StandardPresenter] instance used to control the standard presentation.
 * @property adFormat A string that specifies the format of the ad (standard).
 * @property networks Holds the initial network list for [AdTypeController]. This list is used
 * to create [NetworkAd] instances.
 * @property loader A [AdLoader] instance used to control when to start, cache and stop ads.
 * @property networkAds List of the network ads used in the Standard.
 */
abstract class StandardController(
    val activity: Activity?,
    _tags: List<String>,
    _networks: List<String>,
    placements: List<String>?,
    override val controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    private val retryIntervalInSec: Int,
    bannerRefreshIntervalInSec: Int,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    networkRequestTimeoutInSec: Int? = null,
    presenter: StandardPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null
) : AdTypeController {

    override val adFormat: String = STANDARD.eventValue

    val tags: List<String> = _tags
    val networks: List<String> = _networks

    override var placements = placements
        set(value) {
            field = value
        }

    /**
     * The default logger is named after the runtime subclass, not after StandardController.
     */
    val logger: SmartAdsLogger = logger ?: DefaultLogger(this::class.java.simpleName, STANDARD.logValue)

    /**
     * Kotlin runs initializers in declaration order, so this check sees networks and logger
     * already set and fails before a presenter or loader is built.
     */
    init {
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing ${this::class.java.simpleName}")
    }

    /**
     * The default presenter reports back through PresenterListener. That inner instance holds this
     * controller while it is still being constructed.
     */
    val presenter: StandardPresenter = presenter ?: StandardPresenter(activity, bannerRefreshIntervalInSec, PresenterListener())

    /**
     * A single metrics buffer, sized by the number of tags, is shared by the loader interceptors,
     * the network-ad interceptors and the impression parameters.
     */
    private val adLoaderMetrics = AdLoaderMetricsBuffer(tags.size)
    private var adLoaderInterceptors: List<AdLoaderInterceptor> =
        listOf(adLoaderMetrics)
    private var networkAdInterceptors =
        ControllerHelper.buildNetworkAdInterceptorList(STANDARD, networkRequestCounterConfigs, networkRequestTimeoutInSec, listOf(adLoaderMetrics))
    var loader: AdLoader? = null
    private var networkAds: List<NetworkAd>? = null

    /**
     * Initialization of the controller.
     */
    init {
        // This block must stay after the loader property's "= null" initializer. If it ran earlier
        // and the callback ran at once, that initializer would overwrite the created loader. It
        // also needs networkAdInterceptors and presenter, which are initialized above.
        runOnUIThread(this) {
            // Here "loader" is the constructor parameter, which shadows the property, while
            // "this.loader" is the property.
            this.loader = createLoader(loader)
            this.loader?.fetch()
        }
    }

    /**
     * Enable Standard presentation.
     */
    fun enable() = presenter.enable()

    /**
     * Disable Standard presentation.
     */
    fun disable() {
        logger.debug("Requesting to disable standard")
        presenter.disable()
    }

    fun setPositionConstraint(position: SmartStandardPosition) {
        presenter.setPosition(position)
    }

    fun setOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        presenter.setOffset(leftOffset, offsetUnit)
    }

    override var triggerName: String? = null

    /**
     * Only the presenter gets the new activity. The activity property keeps the value it was given
     * at construction.
     */
    override fun setActivity(activity: Activity) {
        presenter.activity = activity
    }

    internal fun recreateLoaderAndFetch(loader: RegularAdLoader? = null) = runOnUIThread(this) {
        // The old loader is destroyed before it is replaced, so only one loader is fetching at a
        // time.
        this.loader?.destroy()
        this.loader = createLoader(loader)
        this.loader?.fetch()
    }

    private fun createLoader(loader: RegularAdLoader?): AdLoader? {
        // An injected loader is returned as is. It is not wrapped with the interceptors, and
        // networkAds is not rebuilt for it.
        return loader ?: try {
            // The ad on show came from the old list; the presenter destroys it when it replaces it.
            val shownAd = presenter.readyNetworkAd?.networkAd
            networkAds?.filter { (it as? InterceptableNetworkAd)?.networkAd !== shownAd }?.forEach { it.selfDestroy() }
            networkAds = null
            networkAds = ControllerHelper.createNetworkAds(
                STANDARD,
                networks,
                tags,
                networkAdInterceptors,
                presenter
            )

            // Each build releases and replaces networkAds, so destroy() only needs to reach the
            // list from the latest build.
            InterceptableAdLoader(
                RegularAdLoader(networkAds!!, retryIntervalInSec, false, LoaderListener(), STANDARD),
                adLoaderInterceptors
            )
        } catch (e: Exception) {
            logger.error(e.message.toString())
            e.printStackTrace()
            // If building fails, loader becomes null. fetch, pause, resume and destroy then do
            // nothing through the safe calls.
            null
        }
    }

    /**
     * Pause Standard presentation.
     */
    override fun pause() {
        // The presenter and the loader are always paused and resumed together.
        presenter.pause()
        loader?.pause()
    }

    /**
     * Resume Standard presentation.
     */
    override fun resume() {
        presenter.resume()
        loader?.resume()
    }

    /**
     * Uninitialize Standard components.
     */
    override fun destroy() = runOnUIThread(this) {
        logger.verbose("Destroying Standard structure (controller, presenter and loader)")

        // The presenter and loader are torn down first, and the interceptors and network ads they
        // use are destroyed after them.
        presenter.destroy()
        loader?.destroy()

        networkAdInterceptors.forEach { it.selfDestroy() }
        adLoaderInterceptors.forEach { it.selfDestroy() }
        networkAds?.forEach { it.selfDestroy() }
    }

    /*******************************
     * STANDARD PRESENTATION EVENT *
     *******************************/

    /**
     * A callback invoked when standard presentation started. Sends the impression event
     * while the presenter still holds an activity.
     *
     * @param networkAd Network that presented ad.
     * @param placement Placement that ad was presented from.
     */
    open fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) {
        // No impression is sent once the presenter has lost its activity.
        if (presenter.activity != null) {
            sendEvent(
                this,
                eventDispatcher,
                logger,
                "AdvertisingEvent_Impression",
                CustomEventHelper.buildImpressionParamMap(STANDARD, placement, networkAd, adLoaderMetrics)
            )
        }
    }

    /**
     * Leave-application callbacks are accepted and ignored, so they send no event.
     */
    private fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String) {
    }

    /**
     * A callback invoked when the standard presentation is closed.
     *
     * @param networkAd Network that presented ad.
     * @param placement Placement that ad was presented from.
     */
    abstract fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String)

    /**
     * A callback invoked when the standard presentation timer is finished.
     */
    abstract fun onAdPresentationTimeFinish()

    /**
     * A callback invoked when standard presentation is clicked.
     *
     * @param networkAd Network that presented ad.
     * @param placement Placement that ad was presented from.
     */
    private fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String) {
        // Clicks follow the same rule as impressions and are dropped while the presenter has no
        // activity.
        if (presenter.activity != null) {
            sendEvent(
                this,
                eventDispatcher,
                logger,
                "AdvertisingEvent_Click",
                CustomEventHelper.buildClickParamMap(STANDARD, placement, networkAd)
            )
        }
    }

    /**
     * Method that gets invoked when an ad is ready to be presented.
     *
     * @param networkAd [NetworkAd] to be presented.
     */
    abstract fun onAdReady(networkAd: NetworkAd)

    /**
     * Listener class for [RegularAdLoader] events used for communication loader -> controller.
     *
     * @constructor Creates a LoaderListener instance
     */
    inner class LoaderListener :
        AdLoaderListener {

        /**
         * A callback invoked when the loader has loaded a new ad.
         *
         * @param networkAd ad loaded by the loader.
         * @param loadMethod inform if the ad was loaded by preloading or by reloading
         */
        override fun onAdLoaded(
            networkAd: NetworkAd,
            loadMethod: AdLoaderListener.LoadMethod
        ) = this@StandardController.onAdReady((networkAd as? InterceptableNetworkAd)?.networkAd ?: networkAd)

        // When all tags fail, nothing reaches the controller or its subclass from here.
        override fun onFailedToLoadAllTags() {}
    }

    /**
     * Listener class for [StandardPresenter] events used for communication presenter -> controller.
     *
     * @constructor Creates a PresenterListener.
     */
    inner class PresenterListener : StandardPresenter.StandardPresenterListener {

        /**
         * A callback invoked when standard presentation started.
         *
         * @param networkAd Network that presented ad.
         * @param placement Placement that ad was presented from.
         */
        override fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdStartPresentation(networkAd, placement)

        override fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdLeaveApplication(networkAd, placement)

        /**
         * A callback invoked when the standard presentation is closed.
         *
         * @param networkAd Network that presented ad.
         * @param placement Placement that ad was presented from.
         */
        override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdPresentationClose(networkAd, placement)

        /**
         * A callback invoked when the standard presentation timer is finished.
         *
         */
        override fun onAdPresentationTimeFinish() =
            this@StandardController.onAdPresentationTimeFinish()

        /**
         * A callback invoked when the standard presentation is clicked.
         *
         * @param networkAd Network that presented ad.
         * @param placement Placement that ad was presented from.
         */
        override fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdPresentationClick(networkAd, placement)
    }
}
