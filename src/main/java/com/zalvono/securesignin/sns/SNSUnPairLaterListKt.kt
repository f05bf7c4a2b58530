/*
 * Defines the Preferences DataStore that stores the deferred-unpair map, created once per process
 * by the delegate. On first access it migrates the SharedPreferences file of the same name into
 * the DataStore.
 */
package com.zalvono.securesignin.sns

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val PREF_NAME: String = "wait_for_unpair"

val Context.snsUnPairLaterDataStore: DataStore<Preferences> by preferencesDataStore(
        name = PREF_NAME,
        produceMigrations = { context ->
            listOf(SharedPreferencesMigration(context, PREF_NAME))
        }
)
