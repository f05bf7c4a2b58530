/*
 * Keeps the table of server APIs known to the client, keyed by API name, and seeds it with a
 * SYNO.API.Info entry so the info query can be resolved before any table arrives. Lookup by name
 * throws on a miss, while support and has answer with a boolean.
 */
package com.zalvono.sylibx.webapi

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import java.io.IOException

class WebApiInfo {
    companion object {
        private const val PREF_NAME = "webapi_pref"

        private const val WEBAPI_DATA = "webapi_data"
    }

    //initial map, must put SYNO.API.Info
    val map: MutableMap<String, ApiVo> by lazy {
        val unSafeMap = HashMap<String, ApiVo>().apply {
            //dummy value for SYNO.API.Info
            put("SYNO.API.Info", ApiVo(1, 1, "query.cgi"))
        }

        unSafeMap
    }

    /**
     * Member: may throw IOException
     */

    operator fun get(name: String): ApiVo {
        return map[name] ?: throw IOException("Unsupported API: $name")
    }

    fun support(name: String, version: Int) = try {
        get(name).maxVersion >= version
    } catch (e: Exception) {
        // A missing name counts as unsupported.
        false
    }

    fun has(name: String) = map.containsKey(name)

    fun putAll(newMap: Map<String, ApiVo>) {
        map.run {
            clear()
            //dummy value for SYNO.API.Info
            put("SYNO.API.Info", ApiVo(1, 1, "query.cgi"))
            try{
                // A SYNO.API.Info entry in newMap overwrites the seeded one.
                putAll(newMap)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }
}
