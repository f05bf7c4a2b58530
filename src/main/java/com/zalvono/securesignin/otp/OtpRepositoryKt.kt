/*
 * Provides the preferences DataStore that holds OTP data, importing the SharedPreferences file of
 * the same name on first access.
 */
@file:JvmName("OtpRepositoryKt")

package com.zalvono.securesignin.otp

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val PREF_NAME = "encryptedOtpRepository"

/**
 * The delegate keeps one DataStore per name, and the migration runs before the first read.
 */
internal val Context.otpDataStore: DataStore<Preferences> by preferencesDataStore(
    name = PREF_NAME,
    produceMigrations = { context -> listOf(SharedPreferencesMigration(context, PREF_NAME)) }
)
