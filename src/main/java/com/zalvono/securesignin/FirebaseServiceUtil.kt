/*
 * Sets up the GDPR consent helper at startup and reports whether analytics sharing is allowed,
 * read from default shared preferences and false when never set.
 */
package com.zalvono.securesignin

import android.content.Context
import androidx.preference.PreferenceManager

import com.zalvono.securesignin.interfaces.FirebaseServiceUtilInterface
import com.zalvono.sylibx.gdprhelper.AppType
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.udcutil.core.UdcUtil

object FirebaseServiceUtil : FirebaseServiceUtilInterface {

    override fun init(context: Context) {
        // The app type is built from the current UdcUtil type's name resource; the remaining
        // arguments are a fixed false flag and two lambdas that always return false.
        GDPRHelper.init(
            context,
            AppType.china(UdcUtil.getType().nameResourceId),
            false,
            { false },
            { false })
    }

    // The analytics screen's switch stores "share_analytics"; the settings row reads it back here.
    override fun isShareAnalytics(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(App.applicationContext).getBoolean("share_analytics", false)
}
