/*
 * A network ad that also supplies its view and that view's bounds.
 */
package com.lormeren.smartads.networkAd

import android.graphics.RectF
import android.view.View

interface StandardNetworkAd : NetworkAd {
    val view: View
    val size: RectF
}
