/*
 * Holds a compound request for SYNO.Entry.Request. The form body converter reads its annotated
 * fields and sends api, method and version, then the compound and stop_when_error params.
 */
package com.zalvono.securesignin.core.webapi.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.Param
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.securesignin.core.webapi.vo.CompoundVo

class ApiCompound(
    @field:Param val compound: String? = null,
    @field:Param @field:SerializedName("stop_when_error") val stopWhenError: Boolean = false
) {

    @field:ApiName
    val api = "SYNO.Entry.Request"

    @field:Method
    val method = "request"

    @field:Version
    val version = 1

    /**
     * Encodes the list as JSON with a new Gson. The result is a String field, so the form body
     * converter then wraps it in quotes.
     */
    constructor(compound: List<CompoundVo>, stopWhenError: Boolean = false) : this(
        Gson().toJson(compound),
        stopWhenError
    )
}
