/*
 * Keeps an AppAuth AuthState in a dedicated preferences DataStore as one JSON string.
 * BaseRepository does the storage, and the Gson type token describes the BackupAuthState model.
 */
package com.zalvono.securesignin.backup

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.BaseRepository
import java.lang.reflect.Type
import net.openid.appauth.AuthState

class BackupAuthStateRepository: BaseRepository<BackupAuthStateRepository.BackupAuthState>(){

	override fun getDataStore(context: Context): DataStore<Preferences> {
		return context.backupAuthStateDataStore
	}

	override fun getTypeToken(): Type {
		return object : TypeToken<BackupAuthState>() {}.type
	}

	override fun getEmptyData(): BackupAuthState {
		// The empty model holds a null string, so getBackupAuthState returns null before anything
		// is saved.
		return BackupAuthState(null)
	}

	/** Serializable data model for data store, holding the JSON-serialized AuthState **/
	data class BackupAuthState(
		val authStateJsonSerializedString: String?
	)

	/**
	 * Loads the model through loadData and deserializes its string; a missing string also gives
	 * null.
	 */
	fun getBackupAuthState(context: Context): AuthState? {
		val serializedString = loadData(context).authStateJsonSerializedString
		return if (serializedString != null) {
			try {
				// an unreadable stored state is treated as no state
				AuthState.jsonDeserialize(serializedString)
			} catch (e: Exception) {
				e.printStackTrace()
				null
			}
		} else {
			null
		}
	}
}
