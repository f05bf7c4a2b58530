/*
 * Lists the states backup can be in and derives from each one whether it is a permanent stop,
 * whether backup counts as switched on, whether it is an error, and which description string to
 * show.
 */
package com.zalvono.securesignin.backup

import com.zalvono.securesignin.R

enum class BackupStatus {
    NORMAL,
    STOPPED,
    SESSION_EXPIRED,

    TURNED_OFF,
    REMOTE_DELETED,
    REMOTE_FORMAT_CHANGED,
    REMOTE_FORMAT_TOO_NEW,
    TIME_DRIFT,
    OTP_TOO_MANY,
    AUTH_TOO_MANY,
    BOTH_TOO_MANY;

    /**
     * TIME_DRIFT, REMOTE_FORMAT_TOO_NEW and the too-many states are not permanent, yet hasError is
     * true for them.
     */
    val isPermanentStop: Boolean
        get() = this == TURNED_OFF
                || this == STOPPED
                || this == SESSION_EXPIRED
                || this == REMOTE_DELETED
                || this == REMOTE_FORMAT_CHANGED

    /**
     * Every error state, STOPPED included, still counts as enabled.
     */
    val isBackupEnable: Boolean
        get() = this != TURNED_OFF

    val hasError: Boolean
        get() = this != NORMAL && this != TURNED_OFF

    /**
     * NORMAL and TURNED_OFF fall to the else branch and share backup_desc.
     */
    val descResId: Int
        get() = when(this) {
            STOPPED -> R.string.backup_stopped_desc
            SESSION_EXPIRED -> R.string.backup_session_expired_desc
            REMOTE_DELETED -> R.string.backup_deleted_desc
            REMOTE_FORMAT_CHANGED -> R.string.backup_format_too_old_desc
            REMOTE_FORMAT_TOO_NEW -> R.string.backup_format_too_new_desc
            TIME_DRIFT -> R.string.backup_time_drift_desc
            OTP_TOO_MANY -> R.string.backup_suspend_for_otp_limit
            AUTH_TOO_MANY -> R.string.backup_suspend_for_auth_limit
            BOTH_TOO_MANY -> R.string.backup_suspend_for_both_limit
            else -> R.string.backup_desc
        }
}
