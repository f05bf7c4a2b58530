package com.zalvono.sylibx.login.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads views by the system bars so that edge-to-edge screens keep their content visible.
 */
object InsetUtil {
    private val BARS = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

    /** Pads the view on all four sides by the bars, on top of its own padding. */
    fun addInsetsPadding(view: View) = applyInsets(view) { v, insets, l, t, r, b ->
        v.setPadding(l + insets.left, t + insets.top, r + insets.right, b + insets.bottom)
    }

    fun updateInsetsPaddingHorizontally(view: View) = applyInsets(view) { v, insets, l, t, r, b ->
        v.setPadding(l + insets.left, t, r + insets.right, b)
    }

    /** Pads the top by the bars plus [extraDp]. */
    fun updateTopInsetsPadding(view: View, extraDp: Int) = applyInsets(view) { v, insets, l, t, r, b ->
        v.setPadding(l, t + insets.top + (extraDp * v.resources.displayMetrics.density).toInt(), r, b)
    }

    private fun applyInsets(view: View, pad: (View, androidx.core.graphics.Insets, Int, Int, Int, Int) -> Unit) {
        val l = view.paddingLeft
        val t = view.paddingTop
        val r = view.paddingRight
        val b = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            pad(v, windowInsets.getInsets(BARS), l, t, r, b)
            windowInsets
        }
    }
}
