/*
 * Builds and owns the HTTP stack for one server address and optional account: an OkHttp client
 * with timeouts, an encrypted persistent cookie store, and relay and certificate interceptors,
 * with a Retrofit instance and a WebApiService on top. The cookie-store name also keys a cached
 * map of web API names to ApiVo entries, which is restored at construction and written by
 * saveWebApiInfo. Callers use validate to turn a response VO into exceptions and testLogin to
 * probe the session. The cookie helpers copy or prune cookies when the server address changes, and
 * clearData drops cookies, client, API cache and relay record.
 */
package com.zalvono.securesignin.webapi

import android.content.Context
import android.util.Log
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.securesignin.interfaces.LogInterface
import com.zalvono.securesignin.ui.AddressUtil
import com.zalvono.securesignin.webapi.retrofitConverter.ApiConverterFactory
import com.zalvono.securesignin.webapi.vo.BaseVo
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.sycertificatemanager.interceptor.SynoCertificateInterceptor
import com.zalvono.sylib.syhttp3.cookieStore.CipherPersistentCookieStore
import com.zalvono.sylib.syhttp3.cookieStore.PersistentCookieStore
import com.zalvono.sylib.syhttp3.interceptors.UserAgentInterceptor
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ConnectionManager(private val context: Context, private val baseUrl: HttpUrl, private val account: String? = null) : LogInterface {

    private var httpClient: OkHttpClient? = null

    companion object {
        const val CONNECT_TIMEOUT_SEC = 10L
        const val READ_TIMEOUT_SEC = 20L
    }

    /**
     * Lazy, so the name is derived from baseUrl and account once; a null account falls back to a
     * fixed value.
     */
    private val cookieName: String by lazy {
        CookieUtil.getCookieName(baseUrl.toString(), account ?: "")
    }
    private val cookieStore: PersistentCookieStore by lazy {
        CipherPersistentCookieStore(context, cookieName)
    }
    /**
     * Per-class cache used by createApiService, so each service interface is created from retrofit
     * once.
     */
    private val serviceMap = ConcurrentHashMap<Class<*>, Any>()

    private lateinit var retrofit: Retrofit
    lateinit var webApiService: WebApiService
    val webApiInfo = WebApiInfo()

    /**
     * getHttpClient is called twice, but the second call returns the client the first one stored,
     * so Retrofit and WebApiService share one client.
     */
    init {
        retrofit = Retrofit.Builder()
                .client(getHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(ApiConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
        webApiService = WebApiService.Creator.newService(getHttpClient(), baseUrl)
        restoreWebApiInfo()
    }

    fun getPath(apiName: String): String {
        return webApiInfo.get(apiName).path
    }

    /**
     * Double-checked: the unlocked read skips the lock once a client exists, and the repeated
     * check inside the lock means two racing callers build only one client.
     */
    private fun getHttpClient(): OkHttpClient = httpClient ?: synchronized(this) {
        httpClient ?: createHttpClient().also { httpClient = it }
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        builder.connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
        builder.readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)

        val cookieManager = CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL)
        builder.cookieJar(JavaNetCookieJar(cookieManager))
        builder.addNetworkInterceptor(UserAgentInterceptor(null))
        // Application interceptors run in the order they are added, so the relay rewrite happens
        // before the certificate interceptor sees the request. The user-agent interceptor is a
        // network interceptor and runs after both.
        builder.addInterceptor(AuthRelayInterceptor())

        // A QuickConnect ID is passed as the bare host, and any other address as the full URL
        // string.
        val host = if (RelayUtil.isQuickConnectId(baseUrl.host())) baseUrl.host() else baseUrl.toString()

        builder.addInterceptor(SynoCertificateInterceptor(builder, context, AddressUtil.unifyAddress(host)))

        return builder.build()
    }

    @Throws(WebApiException::class)
    fun validate(vo: BaseVo<*>?) {
        // Checks in order: a missing VO, then an error object whose code becomes the exception
        // code, then a false success flag with no error.
        if (null == vo) {
            throw WebApiException(WebApiErrorCode.WEBAPI_EMPTY_VO)
        } else if (null != vo.error) {
            throw WebApiException(vo.error!!.code)
        } else if (!vo.success) {
            throw WebApiException(WebApiErrorCode.WEBAPI_ERR_UNKNOWN)
        }
    }

    suspend fun testLogin(): Boolean {
        return try {
            val vo = webApiInfo.get("SYNO.Core.Desktop.Timeout")
            val deferred = webApiService.genericRequestAsync(vo.path, "SYNO.Core.Desktop.Timeout", "check", 1)
            val response = deferred.await()
            response.success
        } catch (e: Exception) {
            cookieStore.removeAll()
            e.printStackTrace()
            false
        }
    }

    fun clearData() {
        cookieStore.removeAll()
        synchronized(this) {
            // Only the cached client is dropped; the next getHttpClient call builds a new one.
            httpClient = null
        }
        removeWebApiInfoCache()
        if (RelayUtil.isQuickConnectId(baseUrl.host())) {
            RelayUtil.clearRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(baseUrl.host(), true))
        }
    }

    fun saveWebApiInfo(apiInfo: Map<String, ApiVo>) {
        webApiInfo.putAll(apiInfo)
        WebApiInfoCache.set(context, cookieName, apiInfo)
    }

    private fun restoreWebApiInfo() {
        // on failure, the cache is ignored
        try {
            WebApiInfoCache.get(context, cookieName)?.run {
                // Entries are copied only when the cached object reports itself valid.
                if (isValid()) {
                    this@ConnectionManager.webApiInfo.putAll(this.webApiInfo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeWebApiInfoCache() {
        WebApiInfoCache.remove(context, cookieName)
    }

    /**
     * Create a Retrofit service for the given class; one instance is cached per class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T: Any> createApiService(serviceClass: Class<T>): T {
        // A class maps to one instance for the manager's lifetime, and later calls return the
        // cached one.
        if (null == serviceMap[serviceClass]) {
            val api = retrofit.create(serviceClass)
            serviceMap[serviceClass] = api as Any
        }
        return serviceMap[serviceClass] as T
    }

    fun cloneAllCookie(newURI: URI) {
        // forEach is inline, so this return leaves cloneAllCookie: cookies are copied only from
        // the first stored URI whose host differs from newURI's.
        cookieStore.urIs.forEach {
            if (!newURI.host.equals(it.host)) {
                cloneCookieByUri(it, newURI)
                return
            }
        }
    }

    /**
     * Remove all the cookie from cookieStore except the cookie belongs to the specified server
     * which is identified by URI.
     */
    fun removeCookieExcept(exceptURI: URI) {
        Log.d(TAG, "Start to remove cookie except ${exceptURI.host}")
        cookieStore.urIs.forEach {
            // The host match ignores case. When exceptURI has no host, the comparison is never
            // true, so cookies for every URI are removed.
            if (exceptURI.host?.equals(it.host, ignoreCase = true) != true) {
                cookieStore.get(it).forEach { cookie ->
                    cookieStore.remove(it, cookie)
                    Log.d(TAG, "Cookie removed $it (${it.host})")
                }
            }
        }
    }

    fun cloneCookieByUri(oldURI: URI, newURI: URI) {
        val cookieList = cookieStore.get(oldURI)
        Log.d(TAG, "Start to clone cookie from $oldURI to ${newURI.host}")
        cookieList.forEach {
            // The cookie is cloned so the stored one keeps its own domain while the copy is
            // rebound to the new host.
            val cloneCookie = it.clone() as HttpCookie
            cloneCookie.domain = newURI.host
            cookieStore.add(newURI, cloneCookie)
            Log.d(TAG, "Cookie cloned ${cloneCookie.name} from $oldURI to ${newURI.host}")
        }
    }
}
