// Stand-in for the Criteo publisher SDK's interstitial ad unit.
package com.criteo.publisher.model;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String adUnitId) {
    }
}
