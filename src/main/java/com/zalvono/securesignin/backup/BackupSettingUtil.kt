/*
 * Keeps the backup flag, account, remote id, data hash cache and status in the default
 * SharedPreferences, fetched through App.applicationContext on every access. The status lives in
 * three places: persisted under KEY_BACKUP_STATUS, cached in backupStatus, and published through a
 * LiveData. setBackupStatus updates all three, and setBackupEnable maps the flag onto NORMAL or
 * TURNED_OFF through it. isBackupStatusChecked is held only in memory.
 */
package com.zalvono.securesignin.backup

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.zalvono.securesignin.App
import com.zalvono.securesignin.FirebaseAnalyticsUtil

object BackupSettingUtil {
    private const val KEY_IS_BACKUP_ENABLE = "is_backup_enable"
    private const val KEY_BACKUP_ACCOUNT = "backup_account"
    private const val KEY_BACKUP_STATUS = "backup_status"
    private const val KEY_BACKUP_ID = "backup_id"

    private const val KEY_BACKUP_DATA_HASH = "backup_data_hash"

    private val pref: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)

    @Deprecated("Use BackupSettingUtil.backupStatus instead", ReplaceWith("BackupSettingUtil.backupStatus.isBackupEnable"))
    fun isBackupEnable(): Boolean {
        return pref.getBoolean(KEY_IS_BACKUP_ENABLE, false)
    }

    fun setBackupEnable(value: Boolean) {
        pref.edit().putBoolean(KEY_IS_BACKUP_ENABLE, value).apply()
        // Turning backup on resets the status to NORMAL even if it was an error state.
        setBackupStatus(if (value) BackupStatus.NORMAL else BackupStatus.TURNED_OFF)
    }

    fun getBackupAccount(): String {
        return pref.getString(KEY_BACKUP_ACCOUNT, null) ?: ""
    }

    fun setBackupAccount(value: String) {
        pref.edit().putString(KEY_BACKUP_ACCOUNT, value).apply()
    }

    /**
     * A missing value, or a stored name that makes valueOf throw, falls back to NORMAL.
     */
    private fun getStatus(): BackupStatus = try {
        BackupStatus.valueOf((pref.getString(KEY_BACKUP_STATUS, null) ?: BackupStatus.NORMAL.toString()))
    } catch (e: Exception) {
        BackupStatus.NORMAL
    }

    private fun setStatus(value: BackupStatus) {
        pref.edit().putString(KEY_BACKUP_STATUS, value.toString()).apply()
        backupStatus = value
    }

    /**
     * Initialised from preferences when the object is created; the LiveData below is declared
     * after it, so it starts with this loaded value.
     */
    private var backupStatus: BackupStatus = getStatus()

    fun getBackupStatus(): BackupStatus = backupStatus

    var isBackupStatusChecked = false
        private set

    fun setBackupStatusChecked(value: Boolean) {
        isBackupStatusChecked = value
    }

    private val backupStatusMutableLiveData = MutableLiveData<BackupStatus>(backupStatus)
    fun getBackupStatusLiveData() = backupStatusMutableLiveData as LiveData<BackupStatus>

    fun getBackupId(): String? {
        return try {
            pref.getString(KEY_BACKUP_ID, null)
        } catch (e: Exception) {
            null
        }
    }

    fun setBackupId(value: String?) {
        pref.edit().putString(KEY_BACKUP_ID, value).apply()
    }

    fun getBackupDataHashCache(): String? {
        return try {
            pref.getString(KEY_BACKUP_DATA_HASH, null)
        } catch (e: Exception) {
            null
        }
    }

    fun setBackupDataHashCache(value: String?) {
        pref.edit().putString(KEY_BACKUP_DATA_HASH, value).apply()
    }

    /**
     * Synchronized so the read of the previous status and the write of the new one are not
     * interleaved between callers.
     */
    @Synchronized
    fun setBackupStatus(newStatus: BackupStatus) {
        // The analytics event fires only on a NORMAL to SESSION_EXPIRED transition, judged from
        // the persisted value.
        if (getStatus() == BackupStatus.NORMAL && newStatus == BackupStatus.SESSION_EXPIRED) {
            FirebaseAnalyticsUtil.logBackupSessionExpiredEvent()
        }

        setStatus(newStatus)
        // postValue hands the value to the main thread later, so observers may see only the last
        // of several quick updates.
        backupStatusMutableLiveData.postValue(newStatus)
    }

    /**
     * Reads preferences rather than the cached backupStatus.
     */
    fun isBackupStatusNormal(): Boolean {
        return (getStatus() == BackupStatus.NORMAL)
    }
}
