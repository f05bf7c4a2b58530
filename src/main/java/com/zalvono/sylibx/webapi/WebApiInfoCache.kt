/*
 * Stores snapshots of an API table as JSON in a private SharedPreferences file, one per key, each
 * stamped with its creation time. A Cache stays valid until that time plus one timeout shared by
 * all caches. set writes a snapshot stamped now, get decodes it, and remove and clear delete
 * entries.
 */
package com.zalvono.sylibx.webapi

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import java.lang.reflect.Type

object WebApiInfoCache {
    data class Cache(val webApiInfo: Map<String, ApiVo?> = mapOf(),
                     val createdTime: Long = System.currentTimeMillis()) {
        /**
         * Valid for cacheTimeoutInMillis (24 hours unless set) after createdTime.
         */
        fun isValid() = createdTime + cacheTimeoutInMillis > System.currentTimeMillis()
    }

    /**
     * Default is 24 hours: 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    private var cacheTimeoutInMillis: Long = 1000L * 60 * 60 * 24

    fun setCacheTimeoutInMillis(timeout: Long) {
        // isValid reads this value on every call, so a change also affects caches already loaded.
        cacheTimeoutInMillis = timeout
    }

    private const val PREF_NAME = "webapiInfoCache"

    private fun getTypeToken(): Type {
        // An anonymous subclass keeps the full Cache type for Gson to decode into.
        return object : TypeToken<Cache>() {}.type
    }

    fun get(context: Context, key: String): Cache? {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, null)?.run {
                    // Runs only when a string is stored under key; otherwise get returns null.
                    Gson().fromJson(this, getTypeToken())
                }
    }

    /**
     * May throw Exception
     */
    fun set(context: Context, key: String, webApiInfo: Map<String, ApiVo?>) {
        val data = Gson().toJson(Cache(webApiInfo))

        try {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, data)
                    .apply()
        }catch (e:Exception){
            e.printStackTrace()
            throw e
        }
    }

    fun remove(context: Context, key: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
    }
}
