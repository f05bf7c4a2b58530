/*
 * Keeps the list of auth models in memory, merges incoming models into it and saves it, scheduling
 * an app backup on most saves. addAuth runs updateExisting to replace matching entries while
 * keeping local fields such as custom name and avatar, and adds the model when nothing matched. It
 * then drops entries with duplicate addresses before saving. The mutating methods are synchronized
 * on the instance, so merges cannot interleave.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.ui.BaseListViewRepository
import com.zalvono.sylibx.webapi.extension.require
import java.lang.reflect.Type

abstract class AuthRepositoryImpl : BaseListViewRepository<AuthModel>() {
    /**
     * An anonymous TypeToken subclass captures the generic List<AuthModel> type, which a plain
     * class literal would erase.
     */
    override fun getTypeToken(): Type = object : TypeToken<List<AuthModel>>() {}.type
    override fun clearJunkAvatars(context: Context) = clearJunkAvatars(context, AuthModel.avatarFolder)

    @Synchronized
    fun updateData(model: AuthModel) {
        // The lookup uses indexOf and so depends on AuthModel equality: a model with no equal
        // entry is ignored, and the cast requires the list to be mutable.
        dataList.value?.let {
            val index = it.indexOf(model)
            if (index >= 0) {
                val localAuthModel = it[index]
                // The incoming model is changed in place to keep the locally chosen name and
                // avatar before it replaces the stored entry.
                model.apply {
                    customName = localAuthModel.customName
                    avatarFileName = localAuthModel.avatarFileName
                }
                (it as MutableList<AuthModel>)[index] = model
            }
        }
    }

    fun saveDataAndScheduleBackUp(context: Context) {
        saveData(context)
        AppBackupManager.scheduleBackup(context)
    }

    private fun saveDataAndScheduleBackUp(context: Context, data: List<AuthModel>) {
        saveData(context, data)
        AppBackupManager.scheduleBackup(context)
    }

    /**
     * @return Pair<match, updateTime>
     * match: whether to match data and make any update to dataList.
     * updateTime: whether need to updated updateTime
     */
    @Synchronized
    private fun updateExisting(authModel: AuthModel): Pair<Boolean, Boolean> {
        var match = false
        var updateTime = false
        // Every entry is checked with no early exit, so one call can replace an entry matched by
        // address and also touch others that share the id.
        dataList.value?.forEachIndexed { index, it ->
            if (it.addressId == authModel.addressId) {
                match = true
                // The flag is set when the stored time is kept, and addAuth then saves without
                // scheduling a backup.
                val updatedTime = if (it.hasToChangeUpdatedTime(authModel)) {
                    authModel.updatedTime
                } else {
                    updateTime = true
                    it.updatedTime
                }
                (dataList.value as? MutableList<AuthModel>)?.set(index, authModel.copy(
                    customName = it.customName,
                    modifiedTime = it.modifiedTime,
                    avatarFileName = it.avatarFileName,
                    createdTime = it.createdTime,
                    updatedTime = updatedTime,
                    avatarModifiedTime = it.avatarModifiedTime
                ))
            } else if (it.id == authModel.id) {

                // Same id but a different rs (swId when an entry has no noise) marks a
                // different device. The stored entry gets hwId plus "_D", and match stays false,
                // so addAuth adds the new model unless another entry matched.
                if ((authModel.noise?.rs ?: authModel.swId) != (it.noise?.rs ?: it.swId)) {
                    it.updateHwId("${it.hwId}_D")
                    // should not break the loop, and continue updating data
                } else {
                    // Unlike the address match, this replacement takes createdTime from the
                    // incoming model and never sets updateTime.
                    val updatedTime = if (it.hasToChangeUpdatedTime(authModel)) {
                        authModel.updatedTime
                    } else {
                        it.updatedTime
                    }
                    (dataList.value as? MutableList<AuthModel>)?.set(index, authModel.copy(
                        customName = it.customName,
                        modifiedTime = it.modifiedTime,
                        avatarFileName = it.avatarFileName,
                        updatedTime = updatedTime,
                        avatarModifiedTime = it.avatarModifiedTime
                    ))
                    match = true
                }
            }
        }
        return Pair(match, updateTime)
    }

    /**
     * @return true is add
     *         false is update
     */
    @Synchronized
    fun addAuth(context: Context, authModel: AuthModel): Boolean {
        // update exist one
        val (isUpdate, hasUpdateTime) = updateExisting(authModel)

        // add if not update
        if (!isUpdate) {
            addData(authModel)
        }

        // When two entries share an address, the deduplicated list is what gets saved, always with
        // a backup. For example, three entries where two share an address give distinctSize 2, so
        // the else branch saves two entries.
        val distinctSize = AppBackupManager.distinctByAddress(dataList.value.orEmpty()).size
        if (dataList.value?.size == distinctSize) {
            // When the sizes are equal, a kept stored time saves without a backup, and any other
            // case also schedules one.
            if (hasUpdateTime) {
                saveData(context)
            } else {
                saveDataAndScheduleBackUp(context)
            }
        } else {
            AppBackupManager.distinctByAddress(dataList.value.orEmpty()).let { data ->
                saveDataAndScheduleBackUp(context, data)
            }
        }

        return !isUpdate
    }
}
