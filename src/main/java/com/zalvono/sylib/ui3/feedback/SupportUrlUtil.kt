package com.zalvono.sylib.ui3.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The support page, opened in the browser.
 */
object SupportUrlUtil {
    private const val SUPPORT_URL = "https://www.zalvono.com/support"

    @JvmStatic
    fun getSupportIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_URL))
}
