/*
 * Declares the hooks the backup sync reports to. They cover free-form messages and dumps of sync
 * lists and delete queues. They also cover one callback per merge event (add, update, modify,
 * remove, avatar or address change, conflict merge, sort), hash and size changes, finish, and
 * backup on/off.
 */
package com.zalvono.securesignin.backup

import android.app.Activity

interface AppBackupLogable {
    fun log(priority: Int, message: String)
    fun log(message: String)

    fun dumpSyncData(name: String, data: List<SyncData>)
    fun dumpDeleteQueue(name: String, deleteQueue: DeletedDataList)

    fun logAdded(remote: SyncData)
    fun logUpdated(local: SyncData, remote: SyncData)
    fun logModified(local: SyncData, remote: SyncData)
    fun logRemoved(data: SyncData, isLocal: Boolean = false)
    fun logAvatarModified(local: SyncData, remote: SyncData)
    fun logAddressUpdated(local: SyncData, remote: SyncData)
    fun logHashChanged(local: String?, remote: String?)
    fun logFinished(hash: String)
    fun logSizeChanged(originAuthSize: Int, originOtpSize: Int, authSize: Int, otpSize: Int)
    fun logAuthSorted()
    fun logOtpSorted()
    fun logConflictMerged(data: SyncData, other: SyncData)

    fun logTurnOn()
    fun logTurnOff()

    /**
     * The default body does nothing, so implementations need not supply the developer log screen.
     */
    fun startDevBackupLogActivity(activity: Activity) { }
}
