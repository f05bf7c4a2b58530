/*
 * Stores web API tables in SharedPreferences under keys the caller picks, as JSON encrypted
 * through KsHelper and stamped with the time of writing. set wraps the map in a Cache, serializes
 * it and encrypts it. get decrypts and parses it back but does not check its age, so callers must
 * call isValid, which holds for 24 hours. remove and clear drop one key or every key.
 */
package com.zalvono.securesignin.webapi

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.security.KsHelper
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import java.lang.reflect.Type

/**
 * Cache the WebApiInfo for 1 day
 */
object WebApiInfoCache {
    private const val PREF_NAME = "webapiInfoCache"
    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson rebuilds webApiInfo as
     * Map<String, ApiVo>.
     */
    private fun getTypeToken(): Type = object : TypeToken<Cache>() {}.type
    data class Cache(
        val webApiInfo: Map<String, ApiVo> = emptyMap(),

        val createdTime: Long = System.currentTimeMillis()
    ) {
        /**
         * 1000*60*60*24 is 86,400,000 ms, so a cache created at time T is valid while now is below
         * T + 86,400,000.
         */
        fun isValid() = createdTime + (1000L * 60 * 60 * 24) > System.currentTimeMillis()
    }

    operator fun get(context: Context, key: String): Cache? {
        val string = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null)
        return if (string != null) {
            // A null helper throws here, and decrypt or parse errors are not caught, so all such
            // failures reach the caller.
            val helper = KsHelper.get(context)!!
            Gson().fromJson(helper.decryptAsString(string), getTypeToken())
        } else {
            null
        }
    }

    operator fun set(context: Context, key: String, webApiInfo: Map<String, ApiVo>) {
        val cache = Gson().toJson(Cache(webApiInfo))
        try {
            val helper = KsHelper.get(context)!!
            val encrypted = helper.encryptAndEncode(cache)!!
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, encrypted).apply()
        } catch (e: Exception) {
            e.printStackTrace()
            // The error is rethrown after logging, so the caller sees the failure and the
            // preference is left unchanged.
            throw e
        }
    }

    fun remove(context: Context, key: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
