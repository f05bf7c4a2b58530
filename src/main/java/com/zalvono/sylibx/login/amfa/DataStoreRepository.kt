package com.zalvono.sylibx.login.amfa

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * This class builds a repository for DataStore objects. Provides an simple
 * interface for any [Context] object to interact with the DataStore
 */
internal abstract class DataStoreRepository(protected val context: Context)
{
    /**
     * Convenience function for creating a DataStore object in separate files.
     */
    protected abstract fun getDataStore(context: Context): DataStore<Preferences>

    /**
     * Save a string to the provided key.
     *
     * @param key of the map to save to in the DataStore
     * @param dataString to store in the DataStore
     */
    protected fun saveToPreferences(key: Preferences.Key<String>, dataString: String?)
    {
        val dataStore = getDataStore(context)
        // Blocks the calling thread until the edit is committed, so a read made after this returns
        // sets the new value.
        runBlocking {
            dataStore.edit { settings ->
                if (dataString == null) {
                    // A null value deletes the key rather than storing anything, so a later read
                    // returns null.
                    settings.remove(key)
                } else {
                    settings[key] = dataString
                }
            }
        }
    }

    /**
     * Check if a key exists in the DataStore.
     *
     * @param key to search for
     * @return true if it exists, false otherwise
     */
    protected fun hasKey(key: Preferences.Key<String>): Boolean = runBlocking {
        // Only the current snapshot is read. A read IOException is not caught here and reaches the
        // caller.
        getDataStore(context).data.map {
            it.contains(key)
        }.first()
    }

    /**
     * Removes a key from the DataStore.
     *
     * @param key to be removed
     */
    @Throws(InterruptedException::class)
    protected fun remove(key: Preferences.Key<String>) {
        runBlocking {
            getDataStore(context).edit {
                if (it.contains(key)) {
                    it.remove(key)
                }
            }
        }
    }

    /**
     * Read a key from the DataStore, if it exists.
     *
     * @param key which to lookup
     * @return returns the associated string for it exists in the DataStore
     */
    protected fun loadFromPreferences(key: Preferences.Key<String>): String? {
        val dataStore = getDataStore(context)
        val pref = runBlocking {
            dataStore.data.catch { exception ->
                if (exception is IOException) {
                    Log.e("loadFromPreferences", "Error reading preferences datastore.", exception)
                    exception.printStackTrace()
                    // On a read IOException, empty preferences are emitted, so the lookup returns
                    // null as if the key were absent. Any other exception propagates to the
                    // caller.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }.first().toPreferences()
        }
        return pref[key]
    }

    /**
     * Load all the stored keys from the preferences.
     *
     * @return a map of all keys and values
     */
    protected fun loadAllFromPreferences(): Map<Preferences.Key<*>, String>? {
        val dataStore = getDataStore(context)
        return runBlocking {
            // Every stored value is cast to String, so a non-String value under any key makes this
            // throw ClassCastException. A read IOException yields an empty map rather than null.
            return@runBlocking dataStore.data.catch { exception ->
                if (exception is IOException) {
                    Log.e("loadFromPreferences", "Error reading preferences datastore.", exception)
                    exception.printStackTrace()
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }.firstOrNull()?.asMap()?.mapValues { (_, value) ->
                value as String
            }
        }
    }
}
