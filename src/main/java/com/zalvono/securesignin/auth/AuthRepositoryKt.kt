/*
 * Gives each Context one shared Preferences DataStore that, on first access, pulls in the keys of
 * the older SharedPreferences file with the same name.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val PREF_NAME = "encryptedAuthRepository"

internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(
    name = PREF_NAME,
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, PREF_NAME))
    },
)
