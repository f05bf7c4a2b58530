/*
 * Provides the single app-wide auth model repository, backed by the context's authDataStore
 * preferences.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

object AuthRepository : AuthRepositoryImpl() {
    override fun getDataStore(context: Context): DataStore<Preferences> = context.authDataStore
}
