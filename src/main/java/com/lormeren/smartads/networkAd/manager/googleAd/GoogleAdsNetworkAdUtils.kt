/*
 * Builds Google ad requests, both the AdRequest and the PublisherAdRequest kind, and adds a
 * consent extra depending on GdprManager state.
 */
package com.lormeren.smartads.networkAd.manager.googleAd

import android.os.Bundle
import com.lormeren.smartads.gdpr.GdprManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

object GoogleAdsNetworkAdUtils {

    fun createGoogleAdsAdRequest(): AdRequest {
        return createGoogleAdsAdRequestBuilder().build()
    }

    /**
     * Returns the builder without building it so callers can add more settings first;
     * createGoogleAdsAdRequest just builds it as is.
     */
    fun createGoogleAdsAdRequestBuilder(): AdRequest.Builder {
        val builder = AdRequest.Builder()
        // When consent is required but has not been given, the npa=1 extra asks AdMob for
        // non-personalized ads; otherwise the request carries no extras.
        if (GdprManager.needGdpr && !GdprManager.hasGdpr) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder
    }

    fun createPublisherAdRequest(): PublisherAdRequest {
        val builder = PublisherAdRequest.Builder()
        // Same consent rule as the AdRequest builder, applied to the publisher request.
        if (GdprManager.needGdpr && !GdprManager.hasGdpr) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }
}
