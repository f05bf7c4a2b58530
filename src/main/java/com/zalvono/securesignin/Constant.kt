/*
 * Holds app-wide constants in a companion object, so callers read them as Constant.NAME without
 * creating an instance; the durations built from 1000L are in milliseconds.
 */
package com.zalvono.securesignin

class Constant {

    companion object {
        /**
         * 10 * 1000L evaluates to the Long 10,000, and the other 1000L-based durations follow the
         * same millisecond pattern.
         */
        const val REQUEST_POLLING_INTERVAL = 10 * 1000L // 10 seconds
        const val REQUEST_POLLING_SHORT_INTERVAL = 500L

        const val SA_HW_ID = "synology-account"
        const val C2_HW_ID = "c2-identity"
        const val APP_ID_WW = "com.zalvono.securesignin"
        const val AUTH_PROFILE_MAX_NUM = 50
        const val AUTH_PROFILE_SPEC_LIMIT = 20
        const val OTP_PROFILE_MAX_NUM = 500
        const val OTP_PROFILE_SPEC_LIMIT = 50

        const val BACKUP_MINIMUM_LATENCY = 10 * 1000L // 10 seconds

        /**
         * 5 * 60 * 1000L is 300,000 milliseconds; the L on the last factor makes the whole product
         * a Long.
         */
        const val BACKUP_DEADLINE = 5 * 60 * 1000L // 5 minutes
        /**
         * A plain Int product: 5 * 1024 * 1024 = 5,242,880, so the limit counts binary megabytes
         * rather than 5,000,000.
         */
        const val BACKUP_MAX_SIZE = 5 * 1024 * 1024 // 5M

        const val SUPPORT_BACKUP_ENCRYPT = true

        const val DSM_HTTP_PORT_SECOND = 80
        const val DSM_HTTP_PORT = 5000
        const val DSM_HTTPS_PORT_SECOND = 443
        const val DSM_HTTPS_PORT = 5001
        const val SESSION_TYPE = "secure_signin"
        const val DSM_WEB_LOGIN_CLIENT_ID = "secure_signin"
        /**
         * A getter rather than a const val, so it is evaluated on each read, and it returns the
         * same fixed authority string every time.
         */
        val FILE_PROVIDER_AUTHORITY: String
            get() = "com.zalvono.securesignin.china.fileprovider"


        const val OTP_CODE_MAX_LENGTH = 12
        const val OTP_NAME_MAX_LENGTH = 32

        const val AUTH_NAME_MAX_LENGTH = 32
        const val EMAIL_MAX_LENGTH = 320

        const val URL_PRIVACY_STATEMENT = "https://www.zalvono.com/company/legal/privacy"
        const val URL_APP_DOWNLOAD = "https://securesignin.zalvono.com/download"
        const val URL_SUSPICIOUS_SIGN_IN = "https://www.zalvono.com/knowledgebase/DSM/tutorial/General/What_can_I_do_if_someone_logged_in_to_my_DSM_using_my_account#unity_kb_content"
        const val URL_SIGN_IN_BY_SECURITY_ADVISOR = "https://www.zalvono.com/knowledgebase/DSM/tutorial/General/Why_does_Security_Advisor_inform_me_of_new_login_activities#unity_kb_content"
        const val URL_SUSPICIOUS_SIGN_IN_FOR_SYNOLOGY_ACCOUNT = "https://sy.to/sasecurity"

        /**
         * Unlike the other durations here, these two count seconds, not milliseconds.
         */
        const val SNS_LOG_MAX_SECS = 100 // 100 seconds
        const val SNS_LOG_THRESHOLD_SECS = 10 // 10 seconds

    }
}
