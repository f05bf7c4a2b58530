package com.zalvono.sylibx.codeauth

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import net.openid.appauth.browser.BrowserDescriptor
import net.openid.appauth.browser.BrowserMatcher

/**
 * Picks the user's default browser when one is set, otherwise any browser.
 */
class CustomBrowserMatcher(context: Context) : BrowserMatcher {
    private val defaultBrowser: String? = context.packageManager
        .resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), PackageManager.MATCH_DEFAULT_ONLY)
        ?.activityInfo?.packageName
        ?.takeIf { it != "android" }

    override fun matches(descriptor: BrowserDescriptor): Boolean =
        defaultBrowser == null || descriptor.packageName == defaultBrowser
}
