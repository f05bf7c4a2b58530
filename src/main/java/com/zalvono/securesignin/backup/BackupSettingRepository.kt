/*
 * Stores one BackupSetting record (key, size, data hash) in a Preferences DataStore named by
 * PREF_NAME, and supplies the store, Gson type and empty default that the BaseRepository hooks ask
 * for; the two getters read fields from loadData.
 */
package com.zalvono.securesignin.backup

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.BaseRepository
import java.lang.reflect.Type

private const val PREF_NAME = "backup_info"
// extension property - data store
private val Context.backupSettingDataStore: DataStore<Preferences> by preferencesDataStore(
    name = PREF_NAME,
    produceMigrations = {
        listOf(SharedPreferencesMigration(it, PREF_NAME))
    })

class BackupSettingRepository : BaseRepository<BackupSettingRepository.BackupSetting>() {

    data class BackupSetting(
        val key: String = "",
        val size: Int = 0,
        val dataHash: String = ""
    )

    override fun getDataStore(context: Context): DataStore<Preferences> {
        return context.backupSettingDataStore
    }

    override fun getTypeToken(): Type {
        return object : TypeToken<BackupSetting>() {}.type
    }

    override fun getEmptyData(): BackupSetting {
        return BackupSetting("", 0, "")
    }

    fun getBackupKey(context: Context): String {
        return loadData(context).key
    }

    // The stored size is an Int, so it is only widened here and can never exceed Int.MAX_VALUE.
    fun getBackupSize(context: Context): Long {
        return loadData(context).size.toLong()
    }
}
