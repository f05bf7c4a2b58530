/*
 * Runs a backup sync as a scheduled job. onStartJob launches AppBackupManager.syncData on an IO
 * coroutine and returns true, so the job stays active until jobFinished is called. Each
 * specifically caught backup failure becomes a BackupStatus and finishes without rescheduling,
 * while other errors are logged and retried. onStopJob cancels the coroutine through the shared
 * syncJob field.
 */
package com.zalvono.securesignin.backup

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.backuplog.BackupLogger
import java.net.HttpURLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException

class BackupJobService: JobService() {
	/**
	 * Set by onStartJob and read by onStopJob; only the most recent launch is held.
	 */
	private var syncJob: Job? = null

	override fun onStartJob(params: JobParameters): Boolean {
		// A permanent-stop status skips the job entirely; returning false tells the system no work
		// is pending.
		if (BackupSettingUtil.getBackupStatus().isPermanentStop) {
			return false
		}
		syncJob = CoroutineScope(Dispatchers.IO).launch {
			try {
				AppBackupManager(this@BackupJobService).syncData()
				jobFinished(params, false)
			} catch (e: BackupFormatNotSupportException) {
				BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_FORMAT_TOO_NEW)
				jobFinished(params, false)
			} catch (e: BackupFormatChangeException) {
				BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_FORMAT_CHANGED)
				jobFinished(params, false)
			} catch (e: BackupIsDeletedException) {
				BackupSettingUtil.setBackupStatusChecked(false)
				BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_DELETED)
				jobFinished(params, false)
			} catch (e: BackupOtpTooManyException) {
				BackupSettingUtil.setBackupStatus(BackupStatus.OTP_TOO_MANY)
				AppConfig.currentExceptionMessage = e.message
				jobFinished(params, false)
			} catch (e: BackupAuthTooManyException) {
				BackupSettingUtil.setBackupStatus(BackupStatus.AUTH_TOO_MANY)
				AppConfig.currentExceptionMessage = e.message
				jobFinished(params, false)
			} catch (e: BackupBothTooManyException) {
				BackupSettingUtil.setBackupStatus(BackupStatus.BOTH_TOO_MANY)
				AppConfig.currentExceptionMessage = e.message
				jobFinished(params, false)
			} catch (e: BackupTimeDriftException) {
				BackupSettingUtil.setBackupStatus(BackupStatus.TIME_DRIFT)
				jobFinished(params, false)
			} catch (e: CancellationException) {
				throw e
			} catch (e: Exception) {
				e.printStackTrace()
				// An HTTP 401 or an invalid token marks the session expired instead of retrying;
				// every other error asks the scheduler to reschedule.
				if (e is HttpException && e.code() == HttpURLConnection.HTTP_UNAUTHORIZED ||
						e is InvalidAccessTokenException) {
					BackupSettingUtil.setBackupStatusChecked(false)
					BackupSettingUtil.setBackupStatus(BackupStatus.SESSION_EXPIRED)
					jobFinished(params, false)
				} else {
					BackupLogger.log(Log.WARN, e.toString())
					jobFinished(params, true)
				}
			}
		}
		return true
	}

	override fun onStopJob(params: JobParameters): Boolean {
		// Asks for a reschedule if stopped early and cancels the running coroutine.
		syncJob?.cancel()
		return true
	}
}
