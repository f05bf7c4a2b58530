package com.zalvono.securesignin.ui.settings

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.backup.BackupApi
import com.zalvono.securesignin.backup.BackupException
import com.zalvono.securesignin.backup.BackupExistException
import com.zalvono.securesignin.backup.BackupFormatNotSupportException
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupTimeDriftException
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.backuplog.BackupLogger
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.AlertDialogData
import com.zalvono.securesignin.ui.SingleLiveEvent

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.openid.appauth.AuthorizationException

/**
 * Turns cloud backup on through the drive account's sign-in (also the restore at first start),
 * shows the backup's account and dates, and turns backup off by deleting the backup.
 */
class BackupSettingsViewModel(application: Application) : AndroidViewModel(application) {

    data class BackupInfo(val account: String, val createdAt: String, val updatedAt: String)

    private val oauthHelper by lazy { OauthHelper.create(application) }

    val isProcessing = MutableLiveData(false)

    private val mutableIsSyncing = MutableLiveData(false)
    val isSyncing: LiveData<Boolean> = mutableIsSyncing

    private val mutableData = MutableLiveData<BackupInfo>()
    val data: LiveData<BackupInfo> = mutableData

    private val mutableAlertDialogData = SingleLiveEvent<AlertDialogData?>()
    val alertDialogData: LiveData<AlertDialogData?> = mutableAlertDialogData

    private val mutableReplaceConfirmBackupVo = SingleLiveEvent<BackupApi.BackupVo?>()
    val replaceConfirmBackupVo: LiveData<BackupApi.BackupVo?> = mutableReplaceConfirmBackupVo

    private val mutableToastMessageResId = SingleLiveEvent<Int?>()
    val toastMessageResId: LiveData<Int?> = mutableToastMessageResId

    private val mutableIsBackupFinished = MutableLiveData<Boolean?>(null)
    val isBackupFinished: LiveData<Boolean?> = mutableIsBackupFinished

    fun isAllEmpty(): Boolean = OtpRepository.dataOrEmpty.isEmpty() && AuthRepository.dataOrEmpty.isEmpty()

    /**
     * Opens the drive account's sign-in; its result comes back to [activity] as request
     * OauthHelper.REQUEST_ACCOUNT_LOGIN and goes on to [processIntentForBackup].
     */
    fun launchAccountLogin(activity: Activity) {
        isProcessing.value = true
        oauthHelper.requestAuthorization(activity, activity.javaClass, object : OauthHelper.RequestAuthCallback {
            override fun onRequestFail(exception: Exception) {
                isProcessing.postValue(false)
                mutableToastMessageResId.postValue(R.string.backup_msg_connect_fail)
            }
        })
    }

    /**
     * Exchanges the code of the sign-in result, saves the tokens (the backup API reads them from
     * the stored state), then turns backup on and merges with the remote backup.
     */
    fun processIntentForBackup(intent: Intent?) {
        isProcessing.value = true
        val isStarted = oauthHelper.parseAuthorizationResponseFromIntent(intent) { state, e ->
            if (e != null) {
                isProcessing.value = false
                val message = if (e is AuthorizationException) {
                    OauthHelper.getAuthorizationExceptionDescription(getApplication(), e)
                } else {
                    getApplication<Application>().getString(R.string.backup_msg_connect_fail)
                }
                mutableAlertDialogData.value = AlertDialogData(getApplication<Application>().getString(R.string.error), message)
                return@parseAuthorizationResponseFromIntent
            }
            oauthHelper.save()
            OauthHelper.getUserInfoFromIdToken(state.idToken)?.let {
                BackupSettingUtil.setBackupAccount(it.email ?: it.sub ?: "")
            }
            syncBaseOnLocal(isMergeConfirmRequired = true)
        }
        // No code exchange started (no result, or a failed sign-in): nothing more comes.
        if (!isStarted) {
            isProcessing.value = false
        }
    }

    private fun syncBaseOnLocal(isMergeConfirmRequired: Boolean) {
        isProcessing.value = true
        mutableIsSyncing.value = true
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Before the sync: the upload is skipped while the status is TURNED_OFF.
                    BackupSettingUtil.setBackupEnable(true)
                    AppBackupManager(getApplication()).syncDataBaseOnLocal(isMergeConfirmRequired)
                }
                BackupLogger.logTurnOn()
                mutableIsBackupFinished.value = true
                // The status rows, now shown, get the account and the new backup's dates.
                getBackupStatus()
            } catch (e: BackupExistException) {
                // The user decides; until then backup stays off.
                BackupSettingUtil.setBackupEnable(false)
                try {
                    mutableReplaceConfirmBackupVo.value = withContext(Dispatchers.IO) { BackupApi.backupGetAsync().await() }
                } catch (e: Exception) {
                    mutableToastMessageResId.value = R.string.backup_msg_connect_fail
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                BackupSettingUtil.setBackupEnable(false)
                showError(e)
            } finally {
                mutableIsSyncing.value = false
                isProcessing.value = false
            }
        }
    }

    private fun showError(e: Exception) {
        val app = getApplication<Application>()
        val descResId = when {
            e is BackupException && e.descResId != 0 -> e.descResId
            e is BackupFormatNotSupportException -> R.string.backup_format_too_new_desc
            e is BackupTimeDriftException -> R.string.backup_time_drift_desc
            else -> {
                mutableToastMessageResId.value = R.string.backup_msg_connect_fail
                return
            }
        }
        val title = (e as? BackupException)?.titleResId?.takeIf { it != 0 }?.let { app.getString(it) }
        mutableAlertDialogData.value = AlertDialogData(title, app.getString(descResId))
    }

    fun showReplaceConfirmDialog(activity: Activity, backupVo: BackupApi.BackupVo) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.backup_replace_confirm_title)
            .setMessage(activity.getString(R.string.backup_replace_confirm_desc, backupVo.getUpdatedAtTime()))
            .setPositiveButton(R.string.common_continue) { _, _ ->
                syncBaseOnLocal(isMergeConfirmRequired = false)
            }
            .setNegativeButton(R.string.str_cancel) { _, _ -> }
            .setCancelable(false)
            .show()
    }

    /**
     * Fills the account and the backup's dates; the dates stay empty while there is no backup.
     */
    fun getBackupStatus() {
        val account = BackupSettingUtil.getBackupAccount()
        viewModelScope.launch {
            mutableData.value = try {
                val backupVo = withContext(Dispatchers.IO) { BackupApi.backupGetAsync().await() }
                if (backupVo.metadata.isNullOrEmpty()) {
                    BackupInfo(account, "", "")
                } else {
                    BackupInfo(account, backupVo.getCreatedAtTime(), backupVo.getUpdatedAtTime())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                BackupInfo(account, "", "")
            }
        }
    }

    /**
     * Deletes the backup and its key, then turns backup off. When switching off
     * ([isOffOperation]), backup is turned off on this device even if the server cannot be
     * reached; the delete button instead reports the failure and leaves backup on.
     */
    fun deleteBackup(isOffOperation: Boolean = false) {
        isProcessing.value = true
        viewModelScope.launch {
            try {
                try {
                    withContext(Dispatchers.IO) { AppBackupManager(getApplication()).deleteBackup(deleteLocalOnly = false) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mutableToastMessageResId.value = R.string.backup_msg_connect_fail
                    if (!isOffOperation) {
                        return@launch
                    }
                    withContext(Dispatchers.IO) { AppBackupManager(getApplication()).deleteBackup(deleteLocalOnly = true) }
                }
                BackupSettingUtil.setBackupEnable(false)
                BackupSettingUtil.setBackupAccount("")
                oauthHelper.clear()
                AppBackupManager.cancelScheduledBackup(getApplication())
                BackupLogger.logTurnOff()
            } finally {
                isProcessing.value = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        oauthHelper.destroy()
    }
}
