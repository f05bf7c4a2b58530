package com.zalvono.securesignin.core.webapi

import android.content.Context
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.SynoClearableCookieJar
import com.zalvono.sylibx.webapi.vo.BaseVo
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

class AppConnectionManager(
    context: Context,
    baseUrl: HttpUrl,
    account: String,
    userInputAddress: String,
    cookieJar: ClearableCookieJar? = null,
    connectionTimeout: Long = CONNECT_TIMEOUT_SEC,
    readTimeout: Long = READ_TIMEOUT_SEC
) : ConnectionManager(
    context = context,
    baseUrl = baseUrl,
    account = account,
    userInputAddress = userInputAddress,
    cookieJar = cookieJar,
    connectTimeout = connectionTimeout,
    readTimeout = readTimeout
) {

    /**
     * Wraps the client's cookie handler so both share cookies, and keeps the default timeouts. The
     * `!!` throws NullPointerException when cookieHandler is null.
     */
    constructor(
        context: Context,
        baseUrl: HttpUrl,
        account: String,
        userInputAddress: String,
        syHttpClient: SyHttpClient
    ) : this(
        context = context,
        baseUrl = baseUrl,
        account = account,
        userInputAddress = userInputAddress,
        cookieJar = SynoClearableCookieJar(syHttpClient.cookieHandler!!)
    )

    companion object {
        const val CONNECT_TIMEOUT_SEC = 10L
        const val READ_TIMEOUT_SEC = 20L

        /**
         * Check whether the [BaseVo] has error.
         *
         * @param vo - [BaseVo] to check.
         * @throws WebApiNoRespException - when vo is null.
         * @throws WebApiProcessLibException - when error code is 111.
         * @throws WebApiInternalErrorException - when error code is 117.
         * @throws WebApiInvalidKKException - when error code is 12011
         * @throws WebApiSADBException - when error code is 12013
         * @throws AppWebApiException - when other error code exist or the response is not successful.
         */
        fun validate(vo: BaseVo<*>?) {
            if (vo == null) throw WebApiNoRespException()
            // An error object wins over the success flag: any error code throws, even if success
            // is true.
            vo.error?.let { error ->
                when (error.code) {
                    WebApiProcessLibException.WATCHED_CODE -> throw WebApiProcessLibException()
                    WebApiInternalErrorException.WATCHED_CODE -> throw WebApiInternalErrorException()
                    WebApiInvalidKKException.WATCHED_CODE -> throw WebApiInvalidKKException()
                    WebApiSADBException.WATCHED_CODE -> throw WebApiSADBException()
                    else -> throw AppWebApiException(error.code)
                }
            } ?: run {
                // Reached only when there is no error object; a failed response without a code
                // maps to code 100.
                if (!vo.success) throw AppWebApiException(AppWebApiErrorCode.WEBAPI_ERR_UNKNOWN)
            }
        }
    }

    /**
     * Returns the given OkHttpClient.Builder unchanged.
     *
     * @param builder - the builder to modify
     * @return OkHttpClient.Builder.
     */
    override fun setupOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Adds no interceptors or settings, so the base class configuration is used unchanged.
        return builder
    }

    /**
     * Delegates to the companion so instance and static callers map codes the same way.
     */
    override fun validate(vo: BaseVo<*>?) {
        AppConnectionManager.validate(vo)
    }

}
