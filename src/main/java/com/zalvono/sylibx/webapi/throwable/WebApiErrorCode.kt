/*
 * Maps numeric server error codes to entries and, where one is set, to a string resource for user
 * messages. toErrorCode scans every entry for a matching code and falls back to
 * WEBAPI_ERR_UNKNOWN. toString(Context) shows the resource text, or the generic system error with
 * the code appended for entries without one. isAuthError depends on declaration order, so auth and
 * LDAP entries must stay together.
 */
package com.zalvono.sylibx.webapi.throwable

import android.content.Context
import com.zalvono.securesignin.core.R

/**
 * resId defaults to NO_STRING, which toString(Context) treats as having no message of its own.
 */
enum class WebApiErrorCode constructor(val code: Int, private val resId: Int = NO_STRING) {

    // web api common error
    WEBAPI_ERR_UNKNOWN(100, R.string.error_system),
    WEBAPI_ERR_BAD_REQUEST(101, R.string.error_connect_fail),
    WEBAPI_ERR_NO_SUCH_API(102, R.string.error__login__no_privilege),
    /**
     * An entry without a resource, such as 103, displays as the system error text followed by
     * [103].
     */
    WEBAPI_ERR_NO_SUCH_METHOD(103),
    WEBAPI_ERR_NOT_SUPPORTED_VERSION(104),
    // api permission error
    WEBAPI_ERR_NO_PERMISSION(105, R.string.error__login__no_privilege),
    WEBAPI_ERR_SESSION_TIMEOUT(106, R.string.error_network_not_available),
    WEBAPI_ERR_SESSION_INTERRUPT(107),
    WEBAPI_ERR_HANDLE_UPLOAD(108),
    WEBAPI_ERR_PROCESS_RELAY(109),
    WEBAPI_ERR_PROCESS_ENTRY(110),
    WEBAPI_ERR_PROCESS_LIB(111),
    WEBAPI_ERR_COMPOUND_STOP(112),
    WEBAPI_ERR_COMPOUND_REJECT(113),
    // required param lost
    WEBAPI_ERR_NO_REQUIRED_PARAM(114, R.string.error_invalid),
    // request forbidden error
    WEBAPI_ERR_NOT_ALLOW_UPLOAD(115, R.string.error_invalid),
    WEBAPI_ERR_NOT_ALLOW_DEMO(116),
    WEBAPI_ERR_INTERNAL_ERROR(117),
    // data error
    WEBAPI_ERR_PROCESS_NAME_ERROR(118),
    WEBAPI_ERR_SID_NOT_FOUND(119, R.string.error__login__no_privilege),
    WEBAPI_ERR_REQUEST_PARAMETER_INVALID(120),
    // Service is not supported
    WEBAPI_ERR_NO_MATCH_LIB_ENTRY(121),

    WEBAPI_ERR_SHARING_SID_NOT_FOUND(122),
    WEBAPI_ERR_SHARING_ERROR_TOKEN(123),

    WEBAPI_ERR_NO_FILE_STATION_PERMISSION(124, R.string.error__login__no_privilege),

    // relay error
    RELAY_ERR_DISABLED(125, R.string.error_tunnel_disabled),
    /**
     * No entry has code 126, so toErrorCode(126) returns WEBAPI_ERR_UNKNOWN.
     */
    RELAY_ERR_QC_ID_NOT_FOUND(127, R.string.error_connect_fail_relay_qc_id_fail),
    RELAY_ERR_QC_DS_OFFLINE(128, R.string.error_connect_fail_relay_ds_offline),

    WEBAPI_ERR_IP_NOT_MATCHED(150),

    WEBAPI_ERR_NO_APP_PRIVILEGE(160, R.string.error__login__no_privilege),

    // auth error
    WEBAPI_AUTH_ERR_INVALID(400, R.string.error__login__wrong_account_password__action),
    WEBAPI_AUTH_ERR_DISABLED(401, R.string.error__login__no_privilege),
    WEBAPI_AUTH_ERR_PRIVILEGE(402, R.string.error_privilege_not_enough),
    WEBAPI_AUTH_ERR_OTP_REQUIRE(403, R.string.error__login__otp_required),
    WEBAPI_AUTH_ERR_OTP_INVALID(404, R.string.error__login__otp_incorrect),
    WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID(405, R.string.error__login__auth_port_invalid),
    // enforced to fill in passcode
    WEBAPI_AUTH_ERR_OTP_ENFORCED0(406, R.string.error__login__otp_enforced__action),
    // login failed too many times
    WEBAPI_AUTH_ERR_MAX_TRIES(407, R.string.error_max_tries),

    // LDAP error
    WEBAPI_LDAP_ERR_PWD_EXPIRED_CANT_CHANGE(408, R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_EXPIRED(409, R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_MUST_CHANGE(410, R.string.error_pwd_must_change),
    WEBAPI_LDAP_ERR_ACCOUNT_LOCKED(411, R.string.error_account_locked),

    // Secure SignIn error
    WEBAPI_ERR_SECURE_SIGNIN_DUPLICATE_KEYNAME(10001, R.string.auth_msg_try_again),
    WEBAPI_ERR_SECURE_SIGNIN_TIMEOUT(10002, R.string.auth_msg_request_not_exist),
    WEBAPI_ERR_SECURE_SIGNIN_VERIFY_NUMBER_NOT_MATCH(10003, R.string.auth_msg_number_not_matched),
    WEBAPI_ERR_SECURE_SIGNIN_REQUEST_ID_NOT_MATCH(10004, R.string.auth_msg_request_not_exist),
    WEBAPI_ERR_SECURE_SIGNIN_INVALID_FORMAT(10005, R.string.auth_msg_try_again),
    WEBAPI_ERR_SECURE_SIGNIN_INVALID_SIGNATURE(10006, R.string.auth_msg_invalid_signature),

    WEBAPI_SA_PHONE_VALIDATION_REQUIRED(12003),

    WEBAPI_EMPTY_VO(11000),
    WEBAPI_EMPTY_DATA(11001),
    WEBAPI_NOT_SUUPORT(11002, R.string.error_dsm_version_not_support);


    fun toString(context: Context): String {
        return when (resId) {
            0 -> // resId = 0 -> NO_STRING
                context.getString(R.string.error_system) + " [" + code + "]"
            else -> context.getString(resId)
        }
    }

    fun isAuthError(): Boolean {
        // Enum comparison uses declaration order, not code. The range spans codes 400 to 411 only
        // while those entries stay next to each other in this order, and an entry inserted between
        // them would also count.
        return this <= WEBAPI_LDAP_ERR_ACCOUNT_LOCKED && this >= WEBAPI_AUTH_ERR_INVALID
    }

    override fun toString(): String {
        // super.toString() gives the entry name, so the result reads, for example, api exception:
        // WEBAPI_ERR_UNKNOWN [100].
        return "api exception: " + super.toString() + " [" + code + "]"
    }

    companion object {
        private const val NO_STRING = 0

        fun toErrorCode(errorCode: Int): WebApiErrorCode {
            // A linear scan. The first declared match wins, and any unmatched code, including 0,
            // gives WEBAPI_ERR_UNKNOWN.
            for (s in values()) {
                if (s.code == errorCode) {
                    return s
                }
            }
            return WEBAPI_ERR_UNKNOWN
        }
    }
}
