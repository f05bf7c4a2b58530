/*
 * Holds the table of known web APIs, each name mapped to an ApiVo. The table is seeded with
 * SYNO.API.Info on query.cgi, so the info query can be looked up before anything else is loaded.
 * get throws IOException for names not in the table, support turns that into false, and putAll
 * replaces the table while keeping the seed.
 */
package com.zalvono.securesignin.webapi

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import java.io.IOException

/**
 * Information for SYNO_WEBAPI_INFO=query.cgi
 */
class WebApiInfo {
    val map: MutableMap<String, ApiVo> by lazy {
        val m = HashMap<String, ApiVo>()
        m[WebApiDefine.SYNO_API_INFO] = ApiVo(1, 1, "query.cgi")
        m
    }
    operator fun get(name: String): ApiVo =
        map[name] ?: throw IOException("Unsupported API: $name")
    fun support(name: String, version: Int): Boolean =
        try {
            this[name].maxVersion >= version
        } catch (e: Exception) {
            false
        }
    fun has(name: String): Boolean = map.containsKey(name)

    fun putAll(newMap: Map<String, ApiVo>) {
        map.run {
            clear()
            // The seed is put first, so an SYNO.API.Info entry in newMap overrides it.
            put(WebApiDefine.SYNO_API_INFO, ApiVo(1, 1, "query.cgi"))
            try {
                putAll(newMap)
            } catch (e: Exception) {
                // The exception is printed and swallowed, so after a failure the map still holds
                // the seed plus any entries already copied.
                e.printStackTrace()
            }
        }
    }
    companion object {
        private const val PREF_NAME = "webapi_pref"
        private const val WEBAPI_DATA = "webapi_data"
    }
}
