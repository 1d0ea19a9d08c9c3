/*
 * AdMob rewarded video, built with the activity held by AdTypeManager. loadAd reports to the
 * loader listener, mapping error code 3 to no fill. presentAd shows the ad with a callback that
 * stores any earned reward and, at close, sends either the reward or a plain close. Because shown
 * ads are replaced in reset, each load after a show needs a prior reset call.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils

/**
 * AdMob rewarded video whose ad unit is the whole tag. The reward, if earned, is told at close.
 */
class AdMobRewardedVideoNetworkAd(level: Int, adUnitId: String, viewerListener: RewardNetworkAdViewerListener) :
    AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.ADMOB, viewerListener) {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)
    /**
     * Needs AdTypeManager.instance and its activity at construction, or !! throws.
     */
    private var rewardedAd = RewardedAd(AdTypeManager.instance?.activity!!, adUnitId)
    /**
     * Holds the reward earned during the current show. It stays null if none was earned.
     */
    private var reward: RewardItem? = null

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = rewardedAd.isLoaded

    override fun loadAd() {
        logger.verbose("loadAd")
        // A new load callback is passed on each call. Code 3 is NO_FILL and any other code is
        // OTHER.
        rewardedAd.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                adLoaderListener?.onNetworkFinishLoadAd(this@AdMobRewardedVideoNetworkAd)
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                adLoaderListener?.onNetworkFailedLoadAd(this@AdMobRewardedVideoNetworkAd, NetworkAdRequestError(
                    if (errorCode == 3) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
                    else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode"))
            }
        })
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // Cleared before each show, so a reward from an earlier show is not reported again.
        reward = null
        rewardedAd.show(AdTypeManager.instance?.activity!!, object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                adViewerListener?.onNetworkAdOpened(this@AdMobRewardedVideoNetworkAd)
            }

            override fun onUserEarnedReward(reward: RewardItem) {
                this@AdMobRewardedVideoNetworkAd.reward = reward
            }

            // Exactly one of the two events is sent at close: onNetworkAdRewarded with the stored
            // type and amount, or onNetworkAdClosed.
            override fun onRewardedAdClosed() {
                val earned = reward
                if (earned != null) {
                    adViewerListener?.onNetworkAdRewarded(this@AdMobRewardedVideoNetworkAd, earned.type, earned.amount)
                } else {
                    adViewerListener?.onNetworkAdClosed(this@AdMobRewardedVideoNetworkAd)
                }
            }

            // A failure to show becomes AD_ERROR, with the code in the message.
            override fun onRewardedAdFailedToShow(errorCode: Int) {
                adViewerListener?.onNetworkAdError(this@AdMobRewardedVideoNetworkAd, NetworkAdPresentationError(
                    NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, "Error code: $errorCode"))
            }
        })
    }

    /**
     * A shown rewarded ad cannot be shown again, so a new one is made for the next load.
     */
    override fun reset() {
        // Uses definedTag, which starts out as the constructor's adUnitId. isLoaded is false until
        // the new object loads.
        rewardedAd = RewardedAd(AdTypeManager.instance?.activity!!, definedTag)
    }

    /**
     * Only logs. No callback is detached.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
    }
}
