/*
 * Lists the app's notification channels, each with its id, name string resource and importance.
 */
package com.zalvono.securesignin.sns

import android.app.NotificationManager

import com.zalvono.securesignin.R

enum class AppChannel(
    val id: String,
    val stringResId: Int = R.string.notification_channel_default,
) {
    DEFAULT("default", R.string.notification_channel_default),
    SIGN_IN_REQUEST("sign_in_request", R.string.notification_channel_sign_in_request),
    SUSPICIOUS_SIGN_IN("suspicious_sign_in", R.string.notification_channel_suspicious_sign_in),
    ;

    /**
     * Both sign-in channels use high importance and DEFAULT uses default importance; the
     * exhaustive when forces any new entry to choose one.
     */
    val importance: Int
        get() = when (this) {
            SUSPICIOUS_SIGN_IN -> NotificationManager.IMPORTANCE_HIGH
            SIGN_IN_REQUEST -> NotificationManager.IMPORTANCE_HIGH
            DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
        }
}
