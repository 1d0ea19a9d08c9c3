package com.lormeren.smartads.adtype.standard.presenter

import com.lormeren.smartads.networkAd.StandardNetworkAd

/**
 * A standard ad as the presenter shows it: the ad itself plus how far its exhibition has gone.
 */
class OnExhibitionStandard(val networkAd: StandardNetworkAd) : StandardNetworkAd by networkAd {

    var state: ExhibitionState = ExhibitionState.NOT_STARTED

    enum class ExhibitionState { NOT_STARTED, SHOWING, SHOWING_EXPIRED }
}
