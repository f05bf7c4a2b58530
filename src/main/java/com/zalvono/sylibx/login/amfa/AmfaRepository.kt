/*
 * Declares the preferences DataStore named amfaRepository, which AmfaRepositry uses to store AMFA
 * entries.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.amfaDataStore: DataStore<Preferences> by preferencesDataStore(name = "amfaRepository")
