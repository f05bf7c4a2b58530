/*
 * Polls backup health once a minute while the stored backup status is not a permanent stop.
 * startPollingBackupStatus launches an IO coroutine in viewModelScope that calls checkBackupStatus
 * on each pass. Each pass either asks AppBackupManager to schedule a server sync or records a
 * BackupStatus through BackupSettingUtil. Outcomes such as an expired session, remote deletion,
 * format or count problems and time drift also cancel the loop through stopPollingBackupStatus.
 * Because the job lives in viewModelScope, clearing the ViewModel ends polling as well.
 */
package com.zalvono.securesignin

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.backup.BackupAuthTooManyException
import com.zalvono.securesignin.backup.BackupBothTooManyException
import com.zalvono.securesignin.backup.BackupException
import com.zalvono.securesignin.backup.BackupFormatChangeException
import com.zalvono.securesignin.backup.BackupFormatNotSupportException
import com.zalvono.securesignin.backup.BackupIsDeletedException
import com.zalvono.securesignin.backup.BackupOtpTooManyException
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backup.BackupTimeDriftException
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.backuplog.BackupLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import retrofit2.HttpException

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Always the Application context, so it outlives any Activity that created this ViewModel.
     */
    private val context: Context get() = getApplication<Application>()
    /**
     * Handle to the running polling loop, or null when none runs; each start cancels the previous
     * job, so an older loop is not left scheduled.
     */
    private var backupPollingJob: Job? = null

    private val appBackupManager by lazy { AppBackupManager(context) }

    /**
     * One polling step; exceptions are caught here, and the outcome decides whether the loop keeps
     * going.
     */
    private suspend fun checkBackupStatus() {
        // Does nothing once the stored status is a permanent stop, even if the loop is still
        // running.
        if (BackupSettingUtil.getBackupStatus().isPermanentStop) {
            return
        }
        try {
            // An unauthorized OAuth state means the session is gone, so the status becomes
            // SESSION_EXPIRED and polling ends.
            if (OauthHelper.load(context).isAuthorized) {
                // sync with server to schedule backup
                AppBackupManager.scheduleSyncCheck(context)
            } else {
                // The checked flag is cleared for session and remote-state failures; the count,
                // format-too-new and time-drift cases below change only the status.
                BackupSettingUtil.setBackupStatusChecked(false)
                BackupSettingUtil.setBackupStatus(BackupStatus.SESSION_EXPIRED)
                stopPollingBackupStatus()
            }
        } catch (e: BackupException) {
            // Any other BackupException is logged, and polling carries on. The sibling catch below
            // never sees it.
            when (e) {
                is BackupIsDeletedException -> {
                    BackupSettingUtil.setBackupStatusChecked(false)
                    BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_DELETED)
                }
                is BackupFormatChangeException -> {
                    BackupSettingUtil.setBackupStatusChecked(false)
                    BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_FORMAT_CHANGED)
                }
                is BackupOtpTooManyException -> {
                    BackupSettingUtil.setBackupStatus(BackupStatus.OTP_TOO_MANY)
                }
                is BackupAuthTooManyException -> {
                    BackupSettingUtil.setBackupStatus(BackupStatus.AUTH_TOO_MANY)
                }
                is BackupBothTooManyException -> {
                    BackupSettingUtil.setBackupStatus(BackupStatus.BOTH_TOO_MANY)
                }
                is BackupFormatNotSupportException -> {
                    BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_FORMAT_TOO_NEW)
                }
                is BackupTimeDriftException -> {
                    BackupSettingUtil.setBackupStatus(BackupStatus.TIME_DRIFT)
                }
                else -> {
                    BackupLogger.log(Log.WARN, e.toString())
                    return
                }
            }
            // Reached only by the handled subclasses, because the else branch returns first, so
            // each of them ends polling.
            stopPollingBackupStatus()
        } catch (e: Exception) {
            BackupLogger.log(Log.WARN, e.toString())
            // Only an HTTP 401 is treated as an expired session; any other exception is just
            // logged, and the next pass tries again.
            if (e is HttpException && e.code() == 401) {
                BackupSettingUtil.setBackupStatusChecked(false)
                BackupSettingUtil.setBackupStatus(BackupStatus.SESSION_EXPIRED)
                stopPollingBackupStatus()
            }
            e.printStackTrace()
        }
    }

    /**
     * The old job is cancelled before the status check, so a call made after a permanent stop
     * still ends any running loop without starting a new one.
     */
    fun startPollingBackupStatus() {
        backupPollingJob?.cancel()
        if (BackupSettingUtil.getBackupStatus().isPermanentStop) {
            return
        }
        // The first check runs at once and then every 60,000 ms; running in viewModelScope on
        // Dispatchers.IO keeps the work off the main thread and ties it to the ViewModel.
        backupPollingJob = viewModelScope.launch(Dispatchers.IO) {
            // After cancel, isActive turns false and delay throws on cancellation, so the loop
            // exits either way.
            while (isActive) {
                checkBackupStatus()
                delay(60 * 1000L)
            }
        }
    }

    /**
     * Also called from checkBackupStatus on the loop's own coroutine: cancel only marks the job,
     * so the current pass finishes and the loop stops at its next delay or isActive check; it does
     * nothing when no job exists.
     */
    fun stopPollingBackupStatus() {
        if (backupPollingJob != null) {
            backupPollingJob?.cancel()
            backupPollingJob = null
        }
    }
}
