package com.zalvono.sylibx.webapi

import android.content.Context
import android.util.Log
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.webapi.api.ApiInfoWebApi
import com.zalvono.sylibx.webapi.extension.copy
import com.zalvono.sylibx.webapi.interfaces.LogInterface
import com.zalvono.sylibx.webapi.retrofitConverter.DsmApiConverterFactory
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException
import com.zalvono.sylibx.webapi.util.CookieUtil
import com.zalvono.sylibx.webapi.vo.BaseVo
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Connection manager of a single webapi connection.
 *
 * @param context Context of application
 * @param baseUrl Base url of synology product
 * @param account Unique Id of webapi connection
 * @param userInputAddress The address as the user typed it; trusted certificates are kept under it
 * @param cookieJar The cookie jar to use; by default an encrypted jar kept per base url and account
 */
open class ConnectionManager(
    val context: Context,
    val baseUrl: HttpUrl,
    val account: String,
    val userInputAddress: String,
    cookieJar: ClearableCookieJar? = null,
    private val connectTimeout: Long = CONNECT_TIMEOUT_SEC,
    private val readTimeout: Long = READ_TIMEOUT_SEC
) : LogInterface {

    companion object {
        const val CONNECT_TIMEOUT_SEC = 10L
        const val READ_TIMEOUT_SEC = 20L
    }

    /**
     * A blank account falls back to the shared "cookie-tmp" store, so every manager without an
     * account uses the same cookies and web API info cache.
     */
    private val cookieName: String =
        if (account.isBlank()) "cookie-tmp" else CookieUtil.getCookieName(baseUrl, account, context)

    private val cookiePersistor by lazy { EncryptedSharedPrefsCookiePersistor(context, cookieName) }

    val cookieJar: ClearableCookieJar = cookieJar ?: PersistentCookieJar(SetCookieCache(), cookiePersistor)

    val webApiInfo = WebApiInfo()

    private val serviceMap: ConcurrentHashMap<Class<*>, Any> = ConcurrentHashMap()

    private val interceptors = mutableListOf<Interceptor>()

    private var retrofit: Retrofit = createRetrofit()

    init {
        restoreWebApiInfo()
    }

    /**
     * Lets a subclass change the client settings; the base keeps them as they are.
     */
    open fun setupOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder

    /**
     * Checks the server certificate of every call: one the system does not trust, or one for
     * another host, fails unless the user has trusted it for [userInputAddress].
     */
    open fun setupSynoCertificateInterceptor(syHttpClient: SyHttpClient) {
        CertificateUtil.setupCertificateInterceptor(syHttpClient, context, userInputAddress)
    }

    /**
     * Checks run in this order: a null vo fails as empty, then a server error fails with its own
     * code even when success is set, and only then does a false success fail as unknown.
     */
    open fun validate(vo: BaseVo<*>?) {
        if (vo == null) throw WebApiException(WebApiErrorCode.WEBAPI_EMPTY_VO)
        vo.error?.let { throw WebApiException(it.code) }
        if (!vo.success) throw WebApiException(WebApiErrorCode.WEBAPI_ERR_UNKNOWN)
    }

    private fun createRetrofit(): Retrofit {
        val syHttpClient = SyHttpClient(context)
        syHttpClient.builder
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
        interceptors.forEach { syHttpClient.builder.addInterceptor(it) }
        setupSynoCertificateInterceptor(syHttpClient)
        val client = setupOkHttpBuilder(syHttpClient.builder).build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(DsmApiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    /**
     * Adds an interceptor to every later call; services made before are made again on their next
     * request.
     */
    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
        retrofit = createRetrofit()
        serviceMap.clear()
    }

    /**
     * One instance is kept per service class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> createApiService(serviceClass: Class<T>): T =
        serviceMap.getOrPut(serviceClass) { retrofit.create(serviceClass) as Any } as T

    inline fun <reified T> createApiService(): T = createApiService(T::class.java)

    /**
     * May throw IOException when the API is not in the list of the server.
     */
    fun getApi(apiName: String): ApiVo = webApiInfo[apiName]

    fun getPath(apiName: String): String = getApi(apiName).path

    fun containApi(apiName: String): Boolean = webApiInfo.has(apiName)

    /**
     * Asks the server for its list of APIs, then keeps and caches it.
     */
    suspend fun queryAllAsync(): Map<String, ApiVo> {
        val vo = ApiInfoWebApi.queryAsync(this).await()
        validate(vo)
        val apiInfo: Map<String, ApiVo> = vo.data
        saveWebApiInfo(apiInfo)
        return apiInfo
    }

    /**
     * Asks the server for its list of APIs unless one is already known. The map always holds the
     * SYNO.API.Info seed, so a map with nothing else counts as unknown.
     */
    suspend fun checkAndQueryAllAsync() {
        if (webApiInfo.map.keys == setOf("SYNO.API.Info")) queryAllAsync()
    }

    /**
     * The map is kept in memory and also persisted under cookieName, so a later manager with the
     * same name restores it.
     */
    fun saveWebApiInfo(apiInfo: Map<String, ApiVo>) {
        webApiInfo.putAll(apiInfo)
        WebApiInfoCache.set(context, cookieName, apiInfo)
    }

    /**
     * A cache that is invalid or fails to load is ignored, so construction still succeeds with
     * empty info.
     */
    private fun restoreWebApiInfo() {
        try {
            WebApiInfoCache.get(context, cookieName)?.let {
                if (it.isValid()) {
                    webApiInfo.putAll(it.webApiInfo.filterValues { vo -> vo != null }.mapValues { e -> e.value!! })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forgets the cookies, the API list and, for a QuickConnect ID, its relay record.
     */
    fun clearData() {
        cookieJar.clear()
        WebApiInfoCache.remove(context, cookieName)
        webApiInfo.putAll(emptyMap())
        if (RelayUtil.isQuickConnectId(baseUrl.host)) {
            RelayUtil.clearRelayRecord(RelayRecordKey.getInstance(baseUrl.host, true))
        }
    }

    /**
     * Copies the cookies of the old URI's host to the new URI's host.
     */
    fun cloneCookieByUri(oldURI: URI, newURI: URI) {
        val oldUrl = oldURI.toString().toHttpUrlOrNull() ?: return
        val newUrl = newURI.toString().toHttpUrlOrNull() ?: return
        Log.d(TAG, "Start to clone cookies of $account from $oldURI to $newURI")
        val cookies = cookiePersistor.loadAll().filter { it.domain.equals(oldUrl.host, ignoreCase = true) }
        cookieJar.saveFromResponse(newUrl, cookies.map { it.copy(newUrl.host) })
    }

    /**
     * Removes the cookies of every host but the given URI's.
     */
    fun removeCookieExcept(exceptURI: URI) {
        Log.d(TAG, "Start to remove cookies of $account except ${exceptURI.host}")
        val others = cookiePersistor.loadAll().filter { !it.domain.equals(exceptURI.host, ignoreCase = true) }
        cookiePersistor.removeAll(others)
        cookieJar.clearSession()
    }
}
