package com.zalvono.sylibx.cmdbus.filters

import android.content.Context
import android.content.pm.PackageManager

/**
 * Accepts only packages signed with the same certificates as this app.
 */
class SignatureFilter(context: Context) : PackageFilter {
    private val appContext = context.applicationContext ?: context

    override fun accept(packageName: String): Boolean {
        return appContext.packageManager.checkSignatures(appContext.packageName, packageName) ==
            PackageManager.SIGNATURE_MATCH
    }
}
