/*
 * Screen queries read from Android resources: a tablet test, a device-type label and the screen
 * diagonal in inches.
 */
package com.lormeren.smartads.helper

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import kotlin.math.sqrt

object ScreenMetrics {

    /**
     * The SCREENLAYOUT_SIZE values are ordered, so >= LARGE also counts XLARGE. A smallest width
     * of 600dp or more is enough on its own.
     */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600 ||
                (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    fun deviceType(activity: Activity?): String =
        if (activity != null && isTablet(activity)) "tablet" else "phone"

    /**
     * The screen diagonal in inches, or -1 when the display gives no density to measure it by.
     */
    fun screenSizeInInches(activity: Activity): Double {
        val metrics: DisplayMetrics = activity.resources.displayMetrics
        if (metrics.xdpi <= 0f || metrics.ydpi <= 0f) {
            return -1.0
        }
        val width = metrics.widthPixels / metrics.xdpi
        val height = metrics.heightPixels / metrics.ydpi
        // For example, 1080x1920 pixels at 420 dpi both ways gives 2.57 and 4.57 inches, a
        // diagonal of about 5.24.
        return sqrt((width * width + height * height).toDouble())
    }
}
