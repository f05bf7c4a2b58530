package com.zalvono.sylibx.sycertificatemanager.util

import android.util.TypedValue
import androidx.appcompat.widget.Toolbar

object ThemeUtil {

    /**
     * Tints the navigation and overflow icons of [toolbar] with the theme's colorControlNormal.
     */
    fun setToolbarTint(toolbar: Toolbar) {
        val value = TypedValue()
        if (!toolbar.context.theme.resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, value, true)) return
        val color = if (value.resourceId != 0) toolbar.context.getColor(value.resourceId) else value.data
        toolbar.navigationIcon?.mutate()?.setTint(color)
        toolbar.overflowIcon?.mutate()?.setTint(color)
    }
}
