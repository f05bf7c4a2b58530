/*
 * Kotpref-backed store in the "sns_pref" file for each push provider's token, plus the app version
 * read lazily once from AppInfoPreference.
 */
package com.zalvono.securesignin.sns

import android.content.Context
import com.chibatching.kotpref.KotprefModel
import com.zalvono.securesignin.AppInfoPreference

class SNSPreference(_context: Context) : KotprefModel(_context) {

    var fcmToken: String by stringPref()
    var xiaomiToken: String by stringPref()
    val versionName: String by lazy {
        AppInfoPreference.getCurrentAppVersion(context)
    }

    var getuiTokenId: String by stringPref()

    override val kotprefName = "sns_pref"

}
