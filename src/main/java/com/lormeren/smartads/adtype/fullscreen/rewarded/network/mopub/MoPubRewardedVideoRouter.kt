package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

/**
 * Singleton because MoPubRewardedVideos accepts a single listener. The events it receives
 * are routed to the listener subscribed for the respective adUnitId.
 */

object MoPubRewardedVideoRouter: MoPubRewardedVideoListener{
    private val logger = DefaultLogger(MoPubRewardedVideoRouter::class.java.simpleName, AdTypeModel.REWARDED.logValue)
    /**
     * The init block runs on first access to the object, so any router call registers it as the
     * SDK's only rewarded listener. Setting another listener on MoPubRewardedVideos would stop all
     * routing.
     */
    init{
        MoPubRewardedVideos.setRewardedVideoListener(this)
    }

    /**
     * Holds one listener per adUnitId. A later subscriber for the same id replaces the earlier
     * one, which then gets no more events.
     */
    var rewardedEventsListener : HashMap<String, MoPubRewardedVideoRouterListener> = hashMapOf()
    // SDK METHODS

    /**
     * Checks if, for a given adUnitId, if a MoPub rewarded video is ready to be presented
     * @param adUnitId the id to check
     * @return boolean indicating if the ad is ready or not
     */
    fun isReady(adUnitId: String) = MoPubRewardedVideos.hasRewardedVideo(adUnitId)

    /**
     * Method used by the the respective network ad to subscribe to the listener and immediatelly
     * start loading rewarded video from MoPub
     * @param adUnitId the respective adUnitId for the network
     * @param listener the listener interested in having the return from the ad request
     */
    fun subscribeAndLoadRewardedVideo(adUnitId: String, listener: MoPubRewardedVideoRouterListener){
        // Subscribes before loading, so the load result for this id finds its listener already in
        // place.
        subscribe(adUnitId, listener)
        MoPubRewardedVideos.loadRewardedVideo(adUnitId)
    }

    private fun subscribe(adUnitId: String, listener: MoPubRewardedVideoRouterListener){
        // Checking to see if listener was previously defined and correctly unsubscribed
        if(rewardedEventsListener.containsKey(adUnitId)){
            val currentListener = rewardedEventsListener[adUnitId]
            // Compared with equals. Re-subscribing the same listener keeps it and changes nothing.
            if(currentListener == listener){
                return
            }

            unsubscribe(adUnitId)
        }
        rewardedEventsListener[adUnitId] = listener
    }

    fun unsubscribe(adUnitId: String){
        if(rewardedEventsListener.containsKey(adUnitId))
            rewardedEventsListener.remove(adUnitId)
    }

    /**
     * FOR PRESENTATION METHODS
     */

    fun presentVideoAd(adUnitId: String): Boolean {
        logger.verbose("Request to present videoAd with definedTag $adUnitId")

        if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            logger.verbose("MoPubRewardedVideos doesn't have ad available for definedTag $adUnitId")
            return false
        }

        logger.verbose("MoPubRewardedVideos has ad available for definedTag $adUnitId")
        MoPubRewardedVideos.showRewardedVideo(adUnitId)
        return true
    }

    /**
     * LISTENER METHODS
     */

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
        // Events for an adUnitId with no subscriber are dropped here and in the callbacks below.
        rewardedEventsListener[adUnitId]?.onRewardedVideoLoadSuccess()
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        logger.verbose("onRewardedVideoLoadFailure for definedTag $adUnitId")
        rewardedEventsListener[adUnitId]?.onRewardedVideoLoadFailure(errorCode)
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoStarted()
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoPlaybackError(errorCode)
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoClicked()
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoClosed()
    }

    /**
     * The reward goes to the first id in the set's iteration order that has a subscriber. If none
     * of the ids is subscribed, the reward is dropped.
     */
    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        val rewardAmount = reward.amount
        val rewardName: String = reward.label
        // Only the first subscribed ad unit receives the reward
        adUnitIds.forEach {adUnit ->
            rewardedEventsListener[adUnit]?.let {
                it.onRewardedVideoCompleted(rewardAmount, rewardName)
                // This returns from onRewardedVideoCompleted itself, because forEach is inline.
                // The remaining ids are skipped.
                return
            }
        }
    }
}
