/*
 * Declares the DataStore that holds the updated-id list. It uses the same name as the older
 * SharedPreferences file, so existing entries are migrated in on first access.
 */
@file:JvmName("AppInfoPreferenceKt")

package com.zalvono.securesignin

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val PREF_NAME = "app_info_updated_list"

internal val Context.updatedListDataStore: DataStore<Preferences> by preferencesDataStore(
    name = PREF_NAME,
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, PREF_NAME))
    }
)
