@file:JvmName("BackupAuthStateRepositoryKt")

package com.zalvono.securesignin.backup

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Names both the data store and the SharedPreferences file it migrates from, so renaming it
 * strands existing stored state.
 */
private const val PREF_NAME = "backup_auth_state"

internal val Context.backupAuthStateDataStore: DataStore<Preferences> by preferencesDataStore(
		name = PREF_NAME,
		produceMigrations = { context ->
			// Since we're migrating from SharedPreferences, add a migration based on the
			// SharedPreferences name
			listOf(SharedPreferencesMigration(context, PREF_NAME))
		}
)
