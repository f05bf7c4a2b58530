/*
 * Stores three login settings as strings in a Preferences DataStore named "amfaSetting". Reads and
 * writes go through the loadFromPreferences, saveToPreferences and hasKey helpers of
 * DataStoreRepository, which gets its store from getDataStore. Each property builds its key afresh
 * on every access.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate gives one DataStore instance per process for this name.
 */
private val Context.amfaSettingStore by preferencesDataStore(name = "amfaSetting")

internal class AmfaSettingRepository(context: Context) : DataStoreRepository(context) {

    override fun getDataStore(context: Context): DataStore<Preferences> = context.amfaSettingStore

    internal var amfaKeyForTutorial: String?
        get() = loadFromPreferences(stringPreferencesKey(PREF_KEY_AMFA_FOR_TUTORIAL_KEY)) ?: ""
        set(value) {
            saveToPreferences(stringPreferencesKey(PREF_KEY_AMFA_FOR_TUTORIAL_KEY), value)
        }

    internal var UUID: String?
        get() {
            val stringKey = stringPreferencesKey(PREF_KEY_UUID)
            // hasKey is checked first so a missing entry reads as null.
            return if (hasKey(stringKey)) loadFromPreferences(stringKey) else null
        }
        set(value) {
            saveToPreferences(stringPreferencesKey(PREF_KEY_UUID), value)
        }

    internal var mobileId: String?
        get() {
            val stringKey = stringPreferencesKey(PREF_KEY_MOBILE_ID)
            return if (hasKey(stringKey)) loadFromPreferences(stringKey) else null
        }
        set(value) {
            saveToPreferences(stringPreferencesKey(PREF_KEY_MOBILE_ID), value)
        }

    companion object {
        /**
         * These strings are the stored key names; renaming one orphans values already saved under
         * the old name.
         */
        private const val PREF_KEY_AMFA_FOR_TUTORIAL_KEY = "amfa_key_for_tutorial"
        private const val PREF_KEY_UUID = "uuid"
        private const val PREF_KEY_MOBILE_ID = "mobile_id"
    }
}
