package com.zalvono.sylibx.gdprhelper

import androidx.annotation.StringRes

/**
 * The kind of app the agreement dialog is shown for. The China edition shows the China terms and
 * links, and words the data-collection option with [udcDescResId].
 */
class AppType private constructor(@StringRes val udcDescResId: Int) {
    companion object {
        @JvmStatic
        fun china(@StringRes udcDescResId: Int) = AppType(udcDescResId)
    }
}
