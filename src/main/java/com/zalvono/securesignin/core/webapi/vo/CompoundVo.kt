/*
 * Models a reply's data: a failure flag plus raw JSON result objects.
 */
package com.zalvono.securesignin.core.webapi.vo

import com.google.gson.JsonObject
import com.zalvono.sylibx.webapi.vo.BaseVo
import com.google.gson.annotations.SerializedName

class CompoundVo : BaseVo<CompoundVo.CompoundData>() {
    class CompoundData {
        @SerializedName("has_fail")
        var hasFail = false

        /**
         * Stays null when the reply has no result list.
         */
        var result: List<JsonObject>? = null
    }
}
