/*
 * Implements the backup logging interface with method bodies that do nothing, so every sync, sort,
 * merge, size, hash and dump event handed to this logger is discarded and nothing is recorded.
 */
package com.zalvono.securesignin.backuplog

import com.zalvono.securesignin.backup.AppBackupLogable
import com.zalvono.securesignin.backup.DeletedDataList
import com.zalvono.securesignin.backup.SyncData

/**
 * A single shared object, so all callers reach the same no-op instance and no state is kept
 * between calls.
 */
object BackupLogger : AppBackupLogable {

    override fun logTurnOn() {
    }

    override fun logTurnOff() {
    }

    /**
     * The original and new counts are accepted but not compared or stored.
     */
    override fun logSizeChanged(originAuthSize: Int, originOtpSize: Int, authSize: Int, otpSize: Int) {
    }

    override fun logHashChanged(local: String?, remote: String?) {
    }

    override fun log(message: String) {
    }

    override fun log(priority: Int, message: String) {
    }

    override fun logOtpSorted() {
    }

    override fun logAuthSorted() {
    }

    override fun logConflictMerged(data: SyncData, other: SyncData) {
    }

    override fun logAdded(remote: SyncData) {
    }

    override fun logUpdated(local: SyncData, remote: SyncData) {
    }

    override fun logModified(local: SyncData, remote: SyncData) {
    }

    override fun logAvatarModified(local: SyncData, remote: SyncData) {
    }

    override fun logAddressUpdated(local: SyncData, remote: SyncData) {
    }

    override fun logRemoved(data: SyncData, isLocal: Boolean) {
    }

    override fun logFinished(hash: String) {
    }

    /**
     * Dump requests for the delete queue and the sync data list produce no output.
     */
    override fun dumpDeleteQueue(name: String, deleteQueue: DeletedDataList) {
    }

    override fun dumpSyncData(name: String, data: List<SyncData>) {
    }
}
