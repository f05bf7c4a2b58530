/*
 * Names of server web APIs kept as constants, covering authentication, API information, rescue
 * email, the sign-in authenticator, core connection, timeout, user and notification settings, and
 * entry requests.
 */
package com.zalvono.securesignin.core.webapi

object WebApiDefine {
    const val SYNO_API_AUTH = "SYNO.API.Auth"
    const val SYNO_API_AUTH_KEY = "SYNO.API.Auth.Key"
    const val SYNO_API_INFO = "SYNO.API.Info"
    const val SYNO_AUTH_RESCUE_EMAIL = "SYNO.Auth.RescueEmail"
    /**
     * The Info, Registration and Verdict names below extend this authenticator name with one more
     * segment.
     */
    const val SYNO_AUTHENTICATOR = "SYNO.SecureSignIn.Authenticator"
    const val SYNO_AUTHENTICATOR_INFO = "SYNO.SecureSignIn.Authenticator.Info"
    const val SYNO_AUTHENTICATOR_REGISTRATION = "SYNO.SecureSignIn.Authenticator.Registration"
    const val SYNO_AUTHENTICATOR_VERDICT = "SYNO.SecureSignIn.Authenticator.Verdict"
    const val SYNO_CORE_CONCURRENT_CONNECTION = "SYNO.Core.CurrentConnection"
    const val SYNO_CORE_DESKTOP_TIMEOUT = "SYNO.Core.Desktop.Timeout"
    const val SYNO_CORE_NORMAL_USER = "SYNO.Core.NormalUser"
    const val SYNO_CORE_NOTIFICATION_PUSH_AUTH_TOKEN = "SYNO.Core.Notification.Push.AuthToken"
    const val SYNO_CORE_PERSONAL_NOTIFICATION_MOBILE = "SYNO.Core.PersonalNotification.Mobile"
    const val SYNO_ENTRY_REQUEST = "SYNO.Entry.Request"
}
