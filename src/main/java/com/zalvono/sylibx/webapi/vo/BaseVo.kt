package com.zalvono.sylibx.webapi.vo

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException

/**
 * 資料格式
 *
 * {
 *   success	bool	API 請求是否成功
 *   data	object	API 的 response 內容，裡面會依不同 API 有不同資料
 *   error	object	錯誤代碼，欄位存在才會有值
 * }
 */
open class BaseVo<T> {
    @SerializedName("data")
    private var rawData: T? = null
    /**
     * Throws WEBAPI_EMPTY_DATA when "data" is missing or null, so check success or error before
     * reading it.
     */
    val data: T & Any
        get() = rawData ?: throw WebApiException(WebApiErrorCode.WEBAPI_EMPTY_DATA)

    /**
     * The "data" of the reply, or null when it is missing.
     */
    val dataOrNull: T?
        get() = rawData
    var success: Boolean = false
    var error: ErrorCode? = null

    data class ErrorCode(val code: Int)
}
