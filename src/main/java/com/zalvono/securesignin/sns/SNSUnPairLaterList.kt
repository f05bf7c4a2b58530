package com.zalvono.securesignin.sns

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.BaseRepository
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.core.interfaces.LogInterface

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SNSUnPairLaterList(_context: Context) :
        BaseRepository<Map<String, String>>(), LogInterface {
    private val context = _context.applicationContext
    /**
     * Loaded from the DataStore on first use. After that, add() changes only this in-memory copy
     * until save() or unPair() writes it back.
     */
    private val map: HashMap<String, String> by lazy {
        HashMap(loadData(context))
    }

    override fun getDataStore(context: Context): DataStore<Preferences> {
        return context.snsUnPairLaterDataStore
    }

    override fun getTypeToken(): Type {
        return object : TypeToken<Map<String, String>>() {}.type
    }

    override val emptyData: Map<String, String> = emptyMap()

    fun add(hwId: String, synoRegisterToken: String) {
        map[hwId] = synoRegisterToken
    }

    fun contains(hwId: String): Boolean {
        return map.containsKey(hwId)
    }

    fun save() {
        saveData(context, map)
    }

    suspend fun unPair(snsManager: SNSManager) {
        // With nothing pending, skip reading AuthRepository and skip the write.
        if (map.isEmpty()) {
            return
        }

        val list = AuthRepository.dataOrEmpty

        // An explicit iterator lets remove() drop the current entry during the loop; removing
        // through the map here would throw ConcurrentModificationException.
        map.iterator().run {
            while (hasNext()) {
                next().run {
                    val registerToken = this.value
                    val hwId = this.key

                    if (list.find { it.hwId == this.key } != null) {
                        // If this hwId has an AuthModel again,
                        // this map entry will not be unpaired
                        remove()
                        return@run
                    }

                    var resultOK = false
                    withContext(Dispatchers.IO) {
                        val identity = (hwId == "c2-identity") || (hwId == "c2")
                        resultOK = snsManager.unPair(registerToken, identity)
                    }
                    // Only a successful unpair drops the entry. Failed entries stay stored and are
                    // retried on the next call.
                    if (resultOK) {
                        remove()
                    }
                }
            }
        }

        // The remaining entries are written back even if every unpair failed.
        withContext(Dispatchers.Main) {
            saveData(context, map)
        }
    }
}
