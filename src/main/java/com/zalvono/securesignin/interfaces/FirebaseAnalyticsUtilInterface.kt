/*
 * Declares analytics hooks for app open, user properties, registration, OTP, sign-in verdict,
 * connection, backup and restore events, and for reporting non-fatal exceptions. Every member has
 * an empty default body, so an implementation may override only the events it reports, and every
 * other call does nothing. recordException supplies a default message, and logAuthRegisterEvent
 * defaults service to null.
 */
package com.zalvono.securesignin.interfaces

import android.content.Context
import com.zalvono.securesignin.auth.AuthService

interface FirebaseAnalyticsUtilInterface {
    fun initUserProperties(context: Context) {}
    fun notifyAppOpen() {}
    fun logAuthRegisterEvent(isQrCode: Boolean, isSuccess: Boolean, service: AuthService? = null) {}
    fun logOtpCopyEvent() {}
    fun logOtpAddEvent(isQrCode: Boolean, issuer: String) {}
    fun logOtpTooMany() {}
    fun logAuthTooMany() {}
    fun logAbnormalLoginEvent() {}
    fun logSignInRequestVerdictEvent(isApprove: Boolean, isAmfa: Boolean, timeStamp: Long) {}
    fun logQCResolveEvent(connectionType: Int) {}
    fun logBackupDeleted() {}
    fun logBackupSessionExpiredEvent() {}
    fun logRescueEmailVerifiedEvent() {}
    fun logRestoreEncryptionSuccess() {}
    fun logTimeDrift() {}
    fun recordException(e: Throwable, msg: String = "Non-fatal exceptions occurred.") {}
}
