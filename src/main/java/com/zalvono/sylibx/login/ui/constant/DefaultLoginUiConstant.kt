package com.zalvono.sylibx.login.ui.constant

import com.zalvono.securesignin.R

/**
 * The library's own sign-in form, with the browser sign-in offered.
 */
open class DefaultLoginUiConstant : ILoginUiConstant {
    override val layoutId: Int = R.layout.sylibx_login_activity
    override val isWebLoginEnabled: Boolean = true
}
