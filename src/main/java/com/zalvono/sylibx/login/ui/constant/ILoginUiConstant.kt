package com.zalvono.sylibx.login.ui.constant

import androidx.annotation.LayoutRes

/**
 * What a sign-in screen shows: its layout and whether it offers the browser sign-in.
 */
interface ILoginUiConstant {
    @get:LayoutRes
    val layoutId: Int
    val isWebLoginEnabled: Boolean
}
