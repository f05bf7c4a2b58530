/*
 * Persists AMFA entries as JSON strings, one per key derived from address, account and HTTPS flag.
 * Writes pass the JSON through KsHelper encryption when it is available, and reads fall back to
 * the raw text when no decryption result comes back. A settings repository remembers the tutorial
 * entry, and an in-memory companion field can hide that entry.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.security.KsHelper
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import java.lang.reflect.Type
import org.apache.commons.lang3.builder.HashCodeBuilder

internal class AmfaRepositry(context: Context): DataStoreRepository(context) {

    private val amfaSettingRepo by lazy {
        AmfaSettingRepository(context)
    }

    override fun getDataStore(context: Context): DataStore<Preferences> {
        return context.amfaDataStore
    }

    private fun loadData(key: String): AmfaHelper.AmfaModel? {
        var strData = loadFromPreferences(stringPreferencesKey(key))?:return null
        // When KsHelper or its decryption yields null, the stored text is parsed as is, and text
        // that is not valid JSON gives null below.
        strData = KsHelper.get(context)?.decryptAsString(strData)?:strData
        return try {
            Gson().fromJson(strData, getTypeToken())
        } catch (e: Exception){
            null
        }
    }

    private fun getTypeToken(): Type{
        return object : TypeToken<AmfaHelper.AmfaModel?>() {}.type
    }

    private fun saveData(key: String, data: AmfaHelper.AmfaModel){
        val strData = Gson().toJson(data).let {
            KsHelper.get(context)?.encryptAndEncode(it)?:it
        }
        saveToPreferences(stringPreferencesKey(key), strData)
    }

    /**
     * Store customized AmfaModel
     */
    internal fun addAmfa(amfaModel: AmfaHelper.AmfaModel){
        saveData(getKey(amfaModel), amfaModel)
    }

    @Throws(InterruptedException::class)
    internal fun removeAmfa(info: ConnectionInfoProvider){
        remove(stringPreferencesKey(getKey(info)))
    }

    internal fun getAmfa(info: ConnectionInfoProvider): AmfaHelper.AmfaModel?{
        return loadData(getKey(info))
    }

    internal fun getAmfa(authenticatorId: String): AmfaHelper.AmfaModel?{
        // Decodes every stored entry and returns the first one with a matching authenticatorId.
        return getAmfaList().firstOrNull { it.authenticatorId == authenticatorId }
    }

    internal fun isUpdatingAmfa(amfaModel: ConnectionInfoProvider): Boolean{
        // True when an entry already exists for the same address, account and scheme, so addAmfa
        // would overwrite it.
        return hasKey(stringPreferencesKey(getKey(amfaModel)))
    }

    internal fun setSkipAmfaForTutorial(){
        val key = amfaSettingRepo.amfaKeyForTutorial
        if (key.isNullOrEmpty()) return
        // Hides only the current tutorial key, and the field is shared by all instances and lost
        // when the process restarts.
        amfaTutorialSkipTemporarilyKey = key
    }

    internal fun setAmfaForTutorial(amfaModel: ConnectionInfoProvider?){
        if(amfaModel == null){
            amfaSettingRepo.amfaKeyForTutorial = null
        } else {
            val key = getKey(amfaModel)
            amfaSettingRepo.amfaKeyForTutorial = key
        }
    }

    internal fun getAmfaForTutorial(): AmfaHelper.AmfaModel?{
        val key = amfaSettingRepo.amfaKeyForTutorial
        if (key.isNullOrEmpty()) return null
        if(key == amfaTutorialSkipTemporarilyKey) return null
        return loadData(key)
    }

    private fun getKey(info: ConnectionInfoProvider): String{
        // Address and account are lowercased, so values that differ only in letter case share a
        // key while http and https differ; the key is a hash written as decimal text.
        return HashCodeBuilder(17, 31)
            .append(info.userInputAddress.lowercase())
            .append(info.account.lowercase())
            .append(info.isHttps)
            .toHashCode().toString()
    }

    private fun decrypt(dataString: String): AmfaHelper.AmfaModel? {
        return try {
            Gson().fromJson(KsHelper.get(context)?.decryptAsString(dataString)?:dataString, getTypeToken())
        } catch (e: Exception){
            null
        }
    }

    /**
     * Entries that fail to parse are dropped, and a missing map gives an empty list.
     */
    internal fun getAmfaList() = loadAllFromPreferences()?.values?.mapNotNull {
        decrypt(it)
    } ?: emptyList()

    /**
     *  Check if last HW id
     */
    internal fun isLastHwId(amfaModel: AmfaHelper.AmfaModel): Boolean{
        // If entries A and B share a hwId, this is false for A until B is removed.
        return  !getAmfaList().any { it.authenticatorId != amfaModel.authenticatorId && it.hwId == amfaModel.hwId }
    }

    companion object {
        private var amfaTutorialSkipTemporarilyKey: String? = null
    }
}
