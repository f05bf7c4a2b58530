/*
 * Holds the API name strings used to address the server's web APIs, grouped as entry request, API
 * info, auth and encryption, core desktop and notification APIs, and the secure sign-in
 * authenticator APIs. WebApiInfo uses SYNO_API_INFO as its seed key.
 */
package com.zalvono.securesignin.webapi

/**
 * Global Constants for all APIs
 */
object WebApiDefine {
    const val SYNO_ENTRY_REQUEST = "SYNO.Entry.Request"

    const val SYNO_API_INFO         = "SYNO.API.Info"
    const val SYNO_API_AUTH         = "SYNO.API.Auth"
    const val SYNO_API_ENCRYPTION   = "SYNO.API.Encryption"

    const val SYNO_CORE_DESKTOP_TIMEOUT = "SYNO.Core.Desktop.Timeout"
    const val SYNO_CORE_NOTIFICATION_PUSH_AUTH_TOKEN = "SYNO.Core.Notification.Push.AuthToken"
    const val SYNO_CORE_PERSONAL_NOTIFICATION_MOBILE = "SYNO.Core.PersonalNotification.Mobile"

    const val SYNO_AUTHENTICATOR = "SYNO.SecureSignIn.Authenticator"
    const val SYNO_AUTHENTICATOR_REGISTRATION = "SYNO.SecureSignIn.Authenticator.Registration"
    const val SYNO_AUTHENTICATOR_INFO = "SYNO.SecureSignIn.Authenticator.Info"
    const val SYNO_AUTHENTICATOR_VERDICT = "SYNO.SecureSignIn.Authenticator.Verdict"
}
