/*
 * Places a banner view at one of six top or bottom positions in its parent, by RelativeLayout
 * rules or by gravity, then sets its left margin. Each constant pairs a vertical and a horizontal
 * Gravity value. Both static setters end in setLeftMargin, which converts the offset to pixels,
 * scales it and reassigns the layout params.
 */
package com.lormeren.smartads

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * Where the banner sits in its container. A left offset, converted to pixels and scaled, moves it
 * from there.
 */
enum class SmartStandardPosition(private val vertical: Int, private val horizontal: Int) {
    TOP_LEFT(Gravity.TOP, Gravity.LEFT),
    TOP_CENTER(Gravity.TOP, Gravity.CENTER_HORIZONTAL),
    TOP_RIGHT(Gravity.TOP, Gravity.RIGHT),
    BOTTOM_LEFT(Gravity.BOTTOM, Gravity.LEFT),
    BOTTOM_CENTER(Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL),
    BOTTOM_RIGHT(Gravity.BOTTOM, Gravity.RIGHT);

    enum class OffsetUnit {
        PX, DP;

        /**
         * DP is multiplied by screen density, and PX passes through; for example, 10 dp at density
         * 2.0 gives 20.0 px.
         */
        fun toPixels(value: Int, view: View): Float =
            if (this == DP) value * view.resources.displayMetrics.density else value.toFloat()

        companion object {
            /** The unit named by value, in any letter case, or null when there is none. */
            @JvmStatic
            fun fromString(value: String?): OffsetUnit? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }

    companion object {
        private val relativeRules = listOf(
            RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
            RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT
        )

        /** Positions adView by the rules of the RelativeLayout it is in. */
        @JvmStatic
        fun setAdViewPositionForRelativeLayout(adView: View, position: SmartStandardPosition, scaleFactor: Float,
                                               leftOffset: Int, unit: OffsetUnit) {
            // A view whose params aren't RelativeLayout params is left unchanged.
            val params = adView.layoutParams as? RelativeLayout.LayoutParams ?: return
            // Every rule this method may add is cleared first, so moving from top to bottom
            // doesn't leave both rules set.
            relativeRules.forEach { params.removeRule(it) }
            params.addRule(if (position.vertical == Gravity.TOP) RelativeLayout.ALIGN_PARENT_TOP else RelativeLayout.ALIGN_PARENT_BOTTOM)
            // Any horizontal value other than LEFT or RIGHT, here CENTER_HORIZONTAL, centers the
            // view.
            params.addRule(when (position.horizontal) {
                Gravity.LEFT -> RelativeLayout.ALIGN_PARENT_LEFT
                Gravity.RIGHT -> RelativeLayout.ALIGN_PARENT_RIGHT
                else -> RelativeLayout.CENTER_HORIZONTAL
            })
            setLeftMargin(adView, params, scaleFactor, leftOffset, unit)
        }

        /** Positions adView by gravity, in a LinearLayout (or a FrameLayout). */
        @JvmStatic
        fun setAdViewPositionForLinearLayout(adView: View, position: SmartStandardPosition, scaleFactor: Float,
                                             leftOffset: Int, unit: OffsetUnit) {
            val params = adView.layoutParams
            // Gravity is set only on LinearLayout or FrameLayout params, and a LinearLayout parent
            // gets the same gravity; other params just get the margin.
            when (params) {
                is LinearLayout.LayoutParams -> params.gravity = position.vertical or position.horizontal
                is FrameLayout.LayoutParams -> params.gravity = position.vertical or position.horizontal
            }
            (adView.parent as? LinearLayout)?.gravity = position.vertical or position.horizontal
            setLeftMargin(adView, params, scaleFactor, leftOffset, unit)
        }

        /**
         * The margin is the pixel offset times scaleFactor, truncated: 10 dp at density 2 and
         * scale 1.5 gives 30.
         */
        private fun setLeftMargin(adView: View, params: ViewGroup.LayoutParams, scaleFactor: Float, leftOffset: Int, unit: OffsetUnit) {
            (params as? ViewGroup.MarginLayoutParams)?.leftMargin = (unit.toPixels(leftOffset, adView) * scaleFactor).toInt()
            adView.layoutParams = params
        }
    }
}
