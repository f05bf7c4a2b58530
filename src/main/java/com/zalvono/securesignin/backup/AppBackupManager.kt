/*
 * Synchronises the local OTP and auth lists with one encrypted remote backup, then uploads the
 * result. A sync runs under one shared mutex and first checks clock drift and reads the remote
 * metadata. It rejects unsupported or foreign backups and returns early when the remote hash
 * equals the cached hash of the last upload. Otherwise it downloads and decrypts the backup,
 * merges each repository with its remote list and delete queue, saves both, and re-uploads only if
 * the remote hash has not moved meanwhile. The merge puts the list with the newer sorted time
 * first and folds the other list in by server-and-account match.
 */
package com.zalvono.securesignin.backup

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.goterl.lazysodium.exceptions.SodiumException
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backuplog.BackupLogger
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.BaseListViewRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.max
import retrofit2.HttpException
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm

/**
 * Only SHA1, SHA256 and SHA512 get their own names; any other algorithm is written as "SHA1".
 */
fun HmacAlgorithm.getBackupFormat(): String {
    return when (this) {
        HmacAlgorithm.SHA1 -> "SHA1"
        HmacAlgorithm.SHA256 -> "SHA256"
        HmacAlgorithm.SHA512 -> "SHA512"
        else -> "SHA1"
    }
}

/**
 * Any unrecognised string falls back to SHA1, so an algorithm outside the three listed ones reads
 * back as SHA1.
 */
fun String.toAlgorithm(): HmacAlgorithm {
    return when (this) {
        "SHA1" -> HmacAlgorithm.SHA1
        "SHA256" -> HmacAlgorithm.SHA256
        "SHA512" -> HmacAlgorithm.SHA512
        else -> HmacAlgorithm.SHA1
    }
}

class AppBackupManager(val context: Context) {
    /**
     * First-time sync: local order wins ties, only the remote delete queue is used, and a missing
     * or undecryptable remote backup is not an error.
     */
    suspend fun syncDataBaseOnLocal(isMergeConfirmRequired: Boolean) {
        doSync(isFirstTime = true, isMergeConfirmRequired)
    }

    /**
     * Regular sync: a missing, foreign or undecryptable backup raises BackupIsDeletedException.
     */
    suspend fun syncData() {
        doSync(isFirstTime = false)
    }

    /**
     * sortedTime is the order timestamp to store for the list. isAddressUpdatedWithRemoteData is
     * true when a remote entry replaced a local address id.
     */
    data class MergedResult(val mergedList: List<SyncData>, val deleteQueue: DeletedDataList, val sortedTime: Long,
        val isAddressUpdatedWithRemoteData: Boolean)

    /**
     * Chooses which side's order wins and returns the merged list plus the sorted time to persist.
     * The merge operates on deepCopy results of the repository data.
     */
    private fun merge(repository: BaseListViewRepository<SyncData>, remoteList: List<SyncData>,
        deleteQueue: DeletedDataList, remoteSortedTime: Long, isFirstTime: Boolean, isMergeConfirmRequired: Boolean): MergedResult {
        val localData = repository.dataOrThrow.map { it.deepCopy() }
        var localSortedTime = repository.getSortedTime(context)
        var sortedTime = remoteSortedTime
        /**
         * Remote order wins only on a regular sync with a strictly newer remote time. For example,
         * local 100 and remote 200 put remote first and keep 200.
         */
        val (mergedData, isAddressUpdatedWithRemoteData) = if (!isFirstTime && localSortedTime < remoteSortedTime) {
            doMerge(
                isFirstTime = false, isSortedByLocal = false, localList = localData, remoteList = remoteList,
                deleteQueue, isMergeConfirmRequired
            )
        } else {
            // This branch is entered on first sync or when local is at least as new. Here the
            // local time is replaced by true time when it is unset, older than remote (first sync
            // only), or equal on first sync, so the local-ordered result ends up newer than the
            // remote one.
            if (localSortedTime == 0L || localSortedTime < remoteSortedTime || (isFirstTime && localSortedTime == remoteSortedTime)) {
                localSortedTime = AppTrueTime.getTrueTimeMillis()
                repository.setSortedTime(context, localSortedTime)
            }

            sortedTime = localSortedTime
            doMerge(
                isFirstTime = isFirstTime, isSortedByLocal = true, localList = localData, remoteList = remoteList,
                deleteQueue, isMergeConfirmRequired
            )
        }

        return MergedResult(mergedData, deleteQueue, sortedTime, isAddressUpdatedWithRemoteData)
    }

    /**
     * Order: sorted time, delete queue, then the list itself.
     */
    private fun saveMerged(repository: BaseListViewRepository<SyncData>, mergedResult: MergedResult) {
        repository.setSortedTime(context, mergedResult.sortedTime)
        repository.updateDeleteQueue(context, mergedResult.deleteQueue)
        repository.saveData(context, mergedResult.mergedList)
    }

    private suspend fun doSync(isFirstTime: Boolean, isMergeConfirmRequired: Boolean = false) {
        // The shared mutex keeps two syncs, for example a job and a UI request, from merging and
        // uploading at once.
        syncMutex.withLock {
            if (AppTrueTime.checkSystemTimeDrift()) {
                throw BackupTimeDriftException()
            }

            // A null remote metadata means no backup exists. On first sync this leads to
            // backupData staying null and a fresh upload.
            val remoteMeta = BackupApi.metaGetAsync().await().parseMetaData()
            if (remoteMeta == null && !isFirstTime) {
                throw BackupIsDeletedException()
            }

            val currentVer = BackupApi.MetaData.getDataFormatVersion()
            val backupData: BackupData? = if (remoteMeta == null) {
                null
            } else {
                // A remote version above the current one (3) is rejected. On a regular sync, a
                // version-1 backup written by another device uuid raises a format change.
                remoteMeta.dataFormatVersion?.let {
                    val remoteVer = it
                    if (remoteVer > currentVer) {
                        throw BackupFormatNotSupportException()
                    }

                    if (!isFirstTime && remoteMeta.uuid != BackupApi.MetaData.getUuid() && remoteVer == 1) {
                        throw BackupFormatChangeException()
                    }
                }

                if (!isFirstTime) {
                    // The backup id is derived from the key at fetch time, so a different remote
                    // id means the backup was made with another key.
                    val otherBackupId = remoteMeta.backupId != null && remoteMeta.backupId != BackupSettingUtil.getBackupId()
                    if (otherBackupId) {
                        throw BackupIsDeletedException()
                    }

                    // Nothing changed remotely since our last backup
                    val expectLocalHash = BackupSettingUtil.getBackupDataHashCache()
                    // This check also requires the remote format version to equal the current one.
                    // The return exits doSync because withLock is inline.
                    if (remoteMeta.dataHash != null && remoteMeta.dataHash == expectLocalHash
                        && remoteMeta.dataFormatVersion != null && remoteMeta.dataFormatVersion == currentVer) {
                        onBackupSuccess()
                        return
                    }

                    BackupLogger.logHashChanged(expectLocalHash, remoteMeta.dataHash)
                }

                val remoteData = BackupApi.backupGetAsync().await()
                val backupText = remoteData.data
                if (backupText == null && !isFirstTime) {
                    throw BackupIsDeletedException()
                }

                if (backupText == null) {
                    null
                } else {
                    // On first sync this always fetches the key from the server, so a new backup
                    // id is stored before decrypting.
                    val backupKey = getBackupKey(isFirstTime)
                    val json = try {
                        SodiumHelper.decrypt(backupText, backupKey)
                    } catch (e: SodiumException) {
                        if (!isFirstTime) {
                            throw BackupIsDeletedException()
                        }
                        // On first sync a decryption failure ends the whole sync: nothing is
                        // merged, the delete queues are not cleared and nothing is uploaded.
                        return
                    }

                    Gson().fromJson(json, BackupData::class.java)
                }
            }

            // Once merging starts, cancellation cannot leave the repositories saved but the upload
            // skipped halfway.
            withContext(NonCancellable) {
                if (isFirstTime) {
                    // First sync merges only the remote delete queues, so local queues are dropped
                    // here before merging.
                    AuthRepository.clearDeleteQueue(context)
                    OtpRepository.clearDeleteQueue(context)
                }

                if (backupData != null) {
                    // The returned flag comes from the auth merge only, telling listeners that an
                    // auth address id was replaced by remote data.
                    val isCookieCancelled = mergeOtpAndAuth(backupData, isFirstTime, isMergeConfirmRequired)
                    if (isCookieCancelled) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("update_cookie"))
                    }
                }

                // Metadata is re-read so that an upload made by another device during the merge is
                // not overwritten. If the hash moved, this run uploads nothing and a later sync
                // picks the change up. When both reads are null, the upload proceeds as a new
                // backup.
                val afterMetaData = BackupApi.metaGetAsync().await().parseMetaData()
                if (afterMetaData?.dataHash == remoteMeta?.dataHash) {
                    doBackup(isFirstTime, backupData)
                }
            }
        }
    }

    /**
     * Clears an error status only while backup is enabled. A normal status is left untouched.
     */
    private fun onBackupSuccess() {
        if (!BackupSettingUtil.getBackupStatus().isBackupEnable) {
            return
        }

        if (BackupSettingUtil.getBackupStatus().hasError) {
            BackupSettingUtil.setBackupStatus(BackupStatus.NORMAL)
        }
    }

    /**
     * Merges OTP then auth lists and checks both size limits before either is saved. Exceeding a
     * limit throws before saving, so neither merged list nor delete queue is stored. It returns
     * whether any auth address id was taken from remote data.
     */
    internal fun mergeOtpAndAuth(backupData: BackupData, isFirstTime: Boolean = false, isMergeConfirmRequired: Boolean = false): Boolean {
        val remoteOtps = backupData.toOtpDataList()
        val remoteAuth = backupData.toAuthDataList()

        @Suppress("UNCHECKED_CAST")
        val otpRepository = OtpRepository as BaseListViewRepository<SyncData>
        val otpData = merge(
            otpRepository,
            remoteOtps,
            if (isFirstTime) {
                backupData.toOtpDeleteQueue()
            } else {
                // On regular sync the remote and local delete queues are combined, then sorted and
                // de-duplicated.
                backupData.toOtpDeleteQueue().merge(OtpRepository.getDeleteQueue(context))
            }.sortAndDistinct(),
            backupData.getOtpSortedTime(), isFirstTime, isMergeConfirmRequired
        )

        otpData.mergedList.forEach {
            // The merge must yield exactly OtpData objects, since the list is saved into
            // OtpRepository. A subclass or AuthModel entry aborts the sync.
            if (it::class.java != OtpData::class.java) {
                throw IllegalStateException("Unexpected type")
            }
        }

        @Suppress("UNCHECKED_CAST")
        val authRepository = AuthRepository as BaseListViewRepository<SyncData>
        val authData = merge(
            authRepository,
            remoteAuth,
            if (isFirstTime) {
                backupData.toAuthDeleteQueue()
            } else {
                backupData.toAuthDeleteQueue().merge(AuthRepository.getDeleteQueue(context))
            }.sortAndDistinct(),
            backupData.getAuthSortedTime(), isFirstTime, isMergeConfirmRequired
        )

        authData.mergedList.forEach {
            if (it::class.java != AuthModel::class.java) {
                throw IllegalStateException("Unexpected type")
            }
        }

        // Arguments are the pre-merge repository sizes followed by the merged sizes.
        BackupLogger.logSizeChanged(AuthRepository.size, OtpRepository.size, authData.mergedList.size, otpData.mergedList.size)
        // Both limits exceeded gives one combined exception. Otherwise each list is checked on its
        // own, reporting local, remote and merged counts.
        if (otpData.mergedList.size > Constant.OTP_PROFILE_MAX_NUM && authData.mergedList.size > Constant.AUTH_PROFILE_MAX_NUM) {
            throw BackupBothTooManyException(authData.mergedList.size, otpData.mergedList.size)
        } else if (otpData.mergedList.size > Constant.OTP_PROFILE_MAX_NUM) {
            throw BackupOtpTooManyException(otpRepository.size, remoteOtps.size, otpData.mergedList.size)
        } else if (authData.mergedList.size > Constant.AUTH_PROFILE_MAX_NUM) {
            throw BackupAuthTooManyException(authRepository.size, remoteAuth.size, authData.mergedList.size)
        }

        // Junk avatars are cleared only after the new list is saved, so cleanup sees the avatars
        // the merged entries still reference.
        saveMerged(otpRepository, otpData)
        otpRepository.clearJunkAvatars(context)
        saveMerged(authRepository, authData)
        authRepository.clearJunkAvatars(context)
        return authData.isAddressUpdatedWithRemoteData
    }

    suspend fun deleteBackup(deleteLocalOnly: Boolean) {
        if (!deleteLocalOnly) {
            // Local settings are cleared only after both remote deletes succeed. A failing call
            // (an error status included) leaves them in place.
            BackupApi.backupDeleteAsync().await().let { if (!it.isSuccessful) throw HttpException(it) }
            BackupApi.keyDeleteAsync().await().let { if (!it.isSuccessful) throw HttpException(it) }
        }
        // This step also runs when deleteLocalOnly is true, leaving the server copy intact.
        BackupSettingRepository().clearData(context)
    }

    /**
     * Serialises the current local data, encrypts it with the backup key and uploads it. The local
     * hash cache is updated only after a successful response. remoteData null marks a new backup
     * and is sent as the force flag.
     */
    internal suspend fun doBackup(isFirstTime: Boolean = false, remoteData: BackupData?) {
        if (!BackupSettingUtil.getBackupStatus().isBackupEnable) {
            return
        }

        val isNewBackup = remoteData == null
        val auth = AuthRepository.dataOrThrow
        val otps = OtpRepository.dataOrThrow
        var backupData = BackupData.build(context, otps, auth)
        var jsonData = HashUtil.toJson(backupData)
        // Oversized JSON is rebuilt once with avatars taken from remoteData, and the new JSON is
        // not measured again before upload.
        if (jsonData.toByteArray().size > AppConfig.maxBackupSize) {
            backupData = backupData.replaceAvatar(remoteData)
            jsonData = HashUtil.toJson(backupData)
        }

        val backupDataHash = backupData.toDataHash()
        val backupRepo = BackupSettingRepository()
        val key = getBackupKey(isFirstTime)
        // The key, final JSON byte size and hash are stored locally before the upload is
        // attempted.
        backupRepo.saveData(
            context, BackupSettingRepository.BackupSetting(
                key = key, size = jsonData.toByteArray().size, dataHash = backupDataHash
            )
        )

        val backupText = SodiumHelper.encrypt(jsonData, key)

        val meta = BackupApi.MetaData(backupDataHash)
        val response = BackupApi.backupPutAsync(
            backupText, SodiumHelper.jsonBase64UrlEncode(meta), isNewBackup
        ).await()
        // An error status (a 401 after a failed refresh included) is a failed upload.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        BackupLogger.logFinished(backupDataHash)
        // The next regular sync compares remote metadata with this cached hash to return early.
        BackupSettingUtil.setBackupDataHashCache(backupDataHash)

        onBackupSuccess()
    }

    /**
     * A regular sync reuses the stored key when it is non-empty. Otherwise the key is fetched,
     * stored, and its derived backup id saved. Any failure, including a network error, is wrapped
     * in BackupKeyUnavailableException.
     */
    private suspend fun getBackupKey(isFirstTime: Boolean): String {
        val backupRepo = BackupSettingRepository()
        val key = if (!isFirstTime) backupRepo.getBackupKey(context) else null
        if (!isFirstTime && !key.isNullOrEmpty()) {
            return key
        }

        try {
            val keyData = BackupApi.keyGetAsync().await()
            backupRepo.saveData(context, BackupSettingRepository.BackupSetting(keyData.key))
            BackupSettingUtil.setBackupId(HashUtil.evalBackupId(keyData.key))
            return keyData.key
        } catch (e: Throwable) {
            e.printStackTrace()
            throw BackupKeyUnavailableException(e)
        }
    }

    companion object {
        /**
         * Every job here shares this ID, so a new schedule replaces any pending job with the same
         * ID.
         */
        private const val BACKUP_JOB_ID  = 1
        private val syncMutex = Mutex()

        /**
         * Clearing the hash cache stops the next sync from returning early on an unchanged remote
         * hash.
         */
        fun scheduleBackup(context: Context) {
            BackupSettingUtil.setBackupDataHashCache(null) //force next check
            val componentName = ComponentName(context, BackupJobService::class.java)
            val infoBuilder = JobInfo.Builder(BACKUP_JOB_ID, componentName)
                .setMinimumLatency(Constant.BACKUP_MINIMUM_LATENCY)
                .setOverrideDeadline(Constant.BACKUP_DEADLINE) // Maximum delay.
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)

            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            jobScheduler?.schedule(infoBuilder.build())
        }

        /**
         * Unlike scheduleBackup, this leaves a pending job in place and has no minimum latency.
         */
        fun scheduleSyncCheck(context: Context) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            val isPendingExist = jobScheduler?.getPendingJob(BACKUP_JOB_ID) != null
            if (isPendingExist) {
                return
            }

            val componentName = ComponentName(context, BackupJobService::class.java)
            val infoBuilder = JobInfo.Builder(BACKUP_JOB_ID, componentName)
                .setOverrideDeadline(Constant.BACKUP_DEADLINE) // Maximum delay.
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)

            jobScheduler?.schedule(infoBuilder.build())
        }

        fun cancelScheduledBackup(context: Context) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            val isPendingExist = jobScheduler?.getPendingJob(BACKUP_JOB_ID) != null
            if (!isPendingExist) {
                return
            }

            jobScheduler?.cancel(BACKUP_JOB_ID)
        }

        /**
         * True only for metadata with a non-empty uuid that differs from this device's uuid.
         */
        fun hasOtherMetaUuid(remoteMeta: BackupApi.MetaData?): Boolean {
            if (remoteMeta == null) {
                return false
            }

            return !(remoteMeta.uuid.isNullOrEmpty() || remoteMeta.uuid == BackupApi.MetaData.getUuid())
        }

        /**
         * Entries of the winning list are kept in order unless a valid delete drops them; on first
         * sync each gets a fresh modified time. Each entry of the other list is merged into every
         * winning entry with the same server and account. Unmatched entries not deleted are
         * inserted after insertIdx. For example, with merged [A,B,C], insertIdx starts at 2, an
         * unmatched X goes to index 3 and insertIdx becomes 3. A final pass merges any entries
         * that still match each other.
         */
        fun doMerge(isFirstTime: Boolean, isSortedByLocal: Boolean, localList: List<SyncData>, remoteList: List<SyncData>,
            deleteQueue: DeletedDataList, isMergeConfirmRequired: Boolean): Pair<List<SyncData>, Boolean> {
            val mergedList: MutableList<SyncData> = mutableListOf()
            val firstList = if (isSortedByLocal) localList else remoteList
            val unchosenList = if (isSortedByLocal) remoteList else localList
            firstList.forEach {
                if (isFirstTime) {
                    it.updateModifiedTime()
                }

                if (deleteDataIfInDeleteQueue(it, deleteQueue)) {
                    return@forEach
                }

                it.trySaveAvatarFile()
                mergedList.add(it)
            }

            val params = MergeParams(isFirstTime, isSortedByLocal, isMergeConfirmRequired)
            val states = MergeStates(mergedList.size - 1, false)
            for (unchosenData in unchosenList) {
                // Matches are taken from firstList, so an entry dropped by the delete queue still
                // matches. mergeWithExtend then finds no index for it and inserts the merged
                // result.
                val sameHwIdItems = firstList.filter {
                    it.isTheSameServerAndAccountWith(unchosenData)
                }

                sameHwIdItems.forEach {
                    mergeWithExtend(mergedList, it, unchosenData, params, states)
                }

                if (sameHwIdItems.isEmpty()) {
                    if (deleteDataIfInDeleteQueue(unchosenData, deleteQueue)) {
                        continue
                    }

                    insertExtend(mergedList, unchosenData, states)
                }
            }

            return Pair(mergeIfAddressOrHwIdIsTheSame(mergedList), states.isAddressUpdatedWithRemoteData)
        }

        fun mergeIfAddressOrHwIdIsTheSame(list: List<SyncData>): List<SyncData> {
            return mergeIfTheSame(list, true)
        }

        // Keeps the first entry of each group of matching entries, merged with the later ones
        private fun mergeIfTheSame(list: List<SyncData>, isHwIdDistinct: Boolean = true): List<SyncData> {
            val distinctList: MutableList<SyncData> = mutableListOf()
            list.forEachIndexed { index, data ->
                val sameIdxList = list.mapIndexedNotNull { idx, target ->
                    idx.takeIf {
                        data !== target && ((!isHwIdDistinct && data.addressId == target.addressId)
                                || (isHwIdDistinct && data.isTheSameServerAndAccountWith(target)))
                    }
                }
                if (sameIdxList.isEmpty()) {
                    distinctList.add(data)
                } else if (index < sameIdxList.first()) {
                    var mergedData = data
                    sameIdxList.forEach {
                        val other = list[it]
                        mergedData = mergedData.mergeOther(other)
                        if (isHwIdDistinct) {
                            BackupLogger.logConflictMerged(data, other)
                        }
                    }
                    distinctList.add(mergedData)
                }
            }

            return distinctList
        }

        /**
         * An entry not in the queue is kept. A queued entry whose delete is valid is dropped after
         * its avatar file is deleted. A queued entry whose delete is not valid is removed from the
         * queue and kept. The queue is changed in place and later saved with the merge result.
         */
        private fun deleteDataIfInDeleteQueue(unchosenData: SyncData, deleteQueue: DeletedDataList): Boolean {
            return when {
                !deleteQueue.has(unchosenData) -> false
                deleteQueue.isValidDelete(unchosenData) -> {
                    unchosenData.tryDeleteAvatarFile()
                    true
                }
                else -> {
                    deleteQueue.remove(unchosenData)
                    false
                }
            }
        }

        private fun insertExtend(result: MutableList<SyncData>, extend: SyncData, states: MergeStates) {
            extend.trySaveAvatarFile()
            result.add(states.insertIdx + 1, extend)
            ++states.insertIdx
        }

        /**
         * newBaseData is always the local entry and newMergedExtendData the remote one, whichever
         * list leads. The steps run in a fixed order: remote update, then the first-sync checks,
         * then address, field and avatar changes, each applied to the result of the last.
         */
        private fun mergeWithExtend(result: MutableList<SyncData>, base: SyncData, extend: SyncData, params: MergeParams,
            states: MergeStates) {
            val mergeIdx = result.indexOfFirst { it.addressId == base.addressId && it.id == base.id }
            // insertIdx never moves backwards, so later unmatched entries land after the furthest
            // merged position.
            states.insertIdx = max(states.insertIdx, mergeIdx)
            var newBaseData = if (params.isSortedByLocal) base.deepCopy() else extend.deepCopy()
            val newMergedExtendData = if (params.isSortedByLocal) extend.deepCopy() else base.deepCopy()
            when {
                newBaseData.isRemoteUpdated(newMergedExtendData) -> {
                    BackupLogger.logUpdated(newBaseData, newMergedExtendData)
                    newBaseData = newBaseData.updateWithRemoteData(newMergedExtendData)
                }
            }

            when {
                params.isFirstTime -> when {
                    // The remote copy takes the local slot and a reserved copy derived from the
                    // local entry follows it. For example, with mergeIdx 1 and insertIdx 3,
                    // insertIdx becomes 4. With mergeIdx 3 and insertIdx 3, it becomes max(3, 4) =
                    // 4.
                    newBaseData.isBothReservedForDSM(newMergedExtendData) -> {
                        newMergedExtendData.trySaveAvatarFile()
                        result[mergeIdx] = newMergedExtendData
                        result.add(mergeIdx + 1, newBaseData.createReservedOne())
                        if (mergeIdx < states.insertIdx) {
                            ++states.insertIdx
                        }
                        states.insertIdx = max(states.insertIdx, mergeIdx + 1)
                        return
                    }

                    // This aborts the whole first sync before any merged list is saved, so the
                    // caller can ask the user.
                    params.isMergeConfirmRequired && newBaseData.isInconsistentWith(newMergedExtendData) -> throw BackupExistException()
                }
            }

            when {
                newBaseData.isRemoteNewCreated(newMergedExtendData) -> {
                    when {
                        newBaseData.addressId != newMergedExtendData.addressId -> {
                            // Only a changed address id sets the flag. The address update and its
                            // log entry happen either way.
                            states.isAddressUpdatedWithRemoteData = true
                        }
                    }

                    BackupLogger.logAddressUpdated(newBaseData, newMergedExtendData)
                    newBaseData = newBaseData.updateAddressWithRemoteData(newMergedExtendData)
                }
            }

            when {
                newBaseData.isRemoteModified(newMergedExtendData) -> {
                    BackupLogger.logModified(newBaseData, newMergedExtendData)
                    newBaseData = newBaseData.modifyWithRemoteData(newMergedExtendData)
                }
            }

            when {
                newBaseData.isRemoteAvatarModified(newMergedExtendData) -> {
                    BackupLogger.logAvatarModified(newBaseData, newMergedExtendData)
                    newBaseData = newBaseData.modifyAvatarWithRemoteData(newMergedExtendData)
                }
            }

            // No slot means the winning entry was dropped by the delete queue, so the merged entry
            // is inserted like an unmatched one.
            if (mergeIdx == -1) {
                result.add(states.insertIdx + 1, newBaseData)
                ++states.insertIdx
                BackupLogger.logAdded(newBaseData)
            } else {
                result[mergeIdx] = newBaseData
            }
        }

        /**
         * Groups entries by address id rather than server and account, and logs no conflict
         * merges.
         */
        fun distinctByAddress(authList: List<AuthModel>): List<AuthModel> {
            @Suppress("UNCHECKED_CAST")
            return mergeIfTheSame(authList, isHwIdDistinct = false) as List<AuthModel>
        }

        /**
         * Measures the UTF-8 byte length of the plain JSON, before avatar replacement and
         * encryption.
         */
        fun getCurrentBackupSize(context: Context): Long {
            val auth = AuthRepository.dataOrThrow
            val otps = OtpRepository.dataOrThrow
            val backupData = BackupData.build(context, otps, auth)
            val jsonData = HashUtil.toJson(backupData)
            return jsonData.toByteArray().size.toLong()
        }

        private data class MergeParams(val isFirstTime: Boolean, val isSortedByLocal: Boolean, val isMergeConfirmRequired: Boolean)
        /**
         * Shared by every mergeWithExtend and insertExtend call within one doMerge run.
         */
        private data class MergeStates(var insertIdx: Int, var isAddressUpdatedWithRemoteData: Boolean)
    }
}
