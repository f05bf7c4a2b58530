package com.zalvono.securesignin.core.webapi

import android.content.Context
import android.util.Log
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.securesignin.core.AddressUtil
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.sycertificatemanager.interceptor.SynoCertificateInterceptor
import com.zalvono.sylib.syhttp3.cookieStore.CipherPersistentCookieStore
import com.zalvono.sylib.syhttp3.cookieStore.PersistentCookieStore
import com.zalvono.sylib.syhttp3.interceptors.UserAgentInterceptor
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.webapi.WebApiService
import com.zalvono.sylibx.webapi.retrofitConverter.DsmApiConverterFactory
import com.zalvono.sylibx.webapi.vo.BaseVo
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Connection manager of a single webapi connection.
 *
 * @param context Context of application
 * @param baseUrl Base url of synology product
 * @param account Unique Id of webapi connection
 */
class ConnectionManager(private val context: Context, private val baseUrl: HttpUrl, private val account: String? = null) : LogInterface {

    companion object {
        const val CONNECT_TIMEOUT_SEC = 10L
        const val READ_TIMEOUT_SEC = 20L
        /**
         * 31536000 seconds is 365 × 24 × 3600, so a did cookie lasts one year.
         */
        private const val EXPIRES_COOKIE_DID = 31536000L
        private const val KEY_COOKIE_DID = "did"

        /**
         * Checks run in this order: a null vo fails as empty, then a server error fails with its
         * own code even when success is set, and only then does a false success fail as unknown.
         */
        fun validate(vo: BaseVo<*>?) {
            if (vo == null) throw AppWebApiException(AppWebApiErrorCode.APP_WEBAPI_EMPTY_VO)
            vo.error?.let { throw AppWebApiException(it.code) }
            if (!vo.success) throw AppWebApiException(AppWebApiErrorCode.WEBAPI_ERR_UNKNOWN)
        }
    }

    private var httpClient: OkHttpClient? = null

    private val serviceMap: ConcurrentHashMap<Class<*>, Any> = ConcurrentHashMap()

    /**
     * A null or blank account falls back to the shared "cookie-tmp" store, so every manager
     * without an account uses the same cookies and web API info cache.
     */
    private var cookieName: String =
        if (account.isNullOrBlank()) "cookie-tmp" else CookieUtil.getCookieName(baseUrl.toString(), account)

    private var cookieStore: PersistentCookieStore = CipherPersistentCookieStore(context, cookieName)

    val webApiInfo = WebApiInfo()

    private var retrofit: Retrofit
        private set
    var webApiService: WebApiService

    /**
     * This block has to stay below cookieStore and webApiInfo, because Kotlin runs initializers in
     * declaration order and both are used here.
     */
    init {
        retrofit = Retrofit.Builder()
            .client(getHttpClient())
            .baseUrl(baseUrl)
            .addConverterFactory(DsmApiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

        webApiService = retrofit.create(WebApiService::class.java)
        restoreWebApiInfo()
    }

    fun getPath(apiName: String): String {
        return webApiInfo.get(apiName).path
    }

    private fun getHttpClient(): OkHttpClient {
        // The lock ensures only one client is built; later calls return the stored client without
        // locking.
        return httpClient ?: synchronized(this) {
            httpClient ?: createHttpClient().apply {
                httpClient = this
            }
        }
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
        builder.readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)

        val cookieManager = CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL)
        builder.cookieJar(JavaNetCookieJar(cookieManager))

        builder.addNetworkInterceptor(UserAgentInterceptor(null))

        // Relay
        builder.addInterceptor(AuthRelayInterceptor())

        // Certificate Interceptor
        val notUnifiedUrl = AddressUtil.unifyUserInputAddressForCertificate(baseUrl.toString()) ?: baseUrl.toString()
        // When the address cannot be unified, the raw base URL is used instead.
        builder.addInterceptor(SynoCertificateInterceptor(builder, context, notUnifiedUrl))

        return builder.build()
    }

    /**
     * ADD interceptor
     */
    fun addInterceptor(interceptor: Interceptor) {
        // The new client is derived from the current one, so existing interceptors, cookies and
        // timeouts carry over.
        val builder = getHttpClient().newBuilder()
        builder.addInterceptor(interceptor)
        httpClient = builder.build()

        // Services cached earlier by createApiService were created from the previous Retrofit and
        // keep its client.
        retrofit = retrofit.newBuilder().client(getHttpClient()).build()
        webApiService = retrofit.create(WebApiService::class.java)
    }

    fun validate(vo: BaseVo<*>?) {
        ConnectionManager.validate(vo)
    }

    /**
     * Any exception clears all cookies and gives false, while a reply with success false gives
     * false and leaves the cookies alone.
     */
    suspend fun testLogin(): Boolean {
        return try {
            val timeoutApi = webApiInfo.get("SYNO.Core.Desktop.Timeout")
            val m = "check"
            webApiService.genericRequestAsync(timeoutApi.path, "SYNO.Core.Desktop.Timeout", m, 1).await().success
        } catch (e: Exception) {
            cookieStore.removeAll()
            e.printStackTrace()
            false
        }
    }

    /**
     * Clearing httpClient makes the next getHttpClient call build a fresh client.
     */
    fun clearData() {
        cookieStore.removeAll()

        synchronized(this) {
            httpClient = null
        }
        removeWebApiInfoCache()

        // Clean the last relay record for this device.
        if (RelayUtil.isQuickConnectId(baseUrl.host())) {
            RelayUtil.clearRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(baseUrl.host(), true))
        }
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
                    webApiInfo.putAll(it.webApiInfo)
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
     * One instance is kept per service class.
     */
    fun <T> createApiService(serviceClass: Class<T>): T {
        if (serviceMap[serviceClass] == null) {
            serviceMap[serviceClass] = retrofit.create(serviceClass) as Any
        }
        return serviceMap[serviceClass] as T
    }

    /**
     * Clone the cookies of the first URI whose host differs from the given URI to the given URI
     */
    fun cloneAllCookie(newURI: URI) {
        val uriList = cookieStore.urIs
        // Only the first stored URI whose host differs, ignoring case, is cloned. A newURI without
        // a host matches nothing, so the first stored URI is used.
        for (oldUri in uriList) {
            val domainMatch = newURI.host?.equals(oldUri?.host, ignoreCase = true) == true
            if (!domainMatch) {
                cloneCookieByUri(oldURI = oldUri, newURI = newURI)
                break
            }
        }
    }

    fun setDidIntoCookie(did: String) {
        // When the store is empty, a did cookie is added for the real address. A QuickConnect ID
        // that cannot be resolved adds nothing.
        if (cookieStore.cookies.isEmpty()) {
            val unifyUrl = AddressUtil.unifyUserInputAddressForCertificate(baseUrl.toString()) ?: baseUrl.toString()
            val realUrl = if (RelayUtil.isQuickConnectId(unifyUrl)) {
                AuthRelayInterceptor.getRealUrl(unifyUrl, "https") ?: return
            } else {
                baseUrl.url()
            }

            // Rebuilding from protocol, host and file leaves the port at its default, so any
            // explicit port is dropped.
            val uri = HttpUrl.get(URL(realUrl.protocol, realUrl.host, realUrl.file))?.uri() ?: return
            val cookie = HttpCookie(KEY_COOKIE_DID, did).apply { maxAge = EXPIRES_COOKIE_DID }
            cookieStore.add(uri, cookie)
        } else {
            // When cookies already exist, each stored URI gets a did: an existing one is updated
            // in place, and otherwise a new one is added.
            cookieStore.urIs.forEach { uri ->
                val cookies = cookieStore.get(uri)
                cookies.firstOrNull { it.name == KEY_COOKIE_DID }?.apply {
                    value = did
                    maxAge = EXPIRES_COOKIE_DID
                } ?: run {
                    cookies.add(HttpCookie(KEY_COOKIE_DID, did).apply {
                        maxAge = EXPIRES_COOKIE_DID
                    })
                }
            }
        }
    }

    /**
     * Returns the first did found while walking the URIs in store order, or null if none has one.
     */
    fun getDidFromCookie(): String? {
        cookieStore.urIs.forEach { uri ->
            val cookies = cookieStore.get(uri)
            cookies.firstOrNull { it.name == KEY_COOKIE_DID }?.apply {
                return this.value
            }
        }
        return null
    }

    /**
     * Remove the cookie except the domain of the given URI
     */
    fun removeCookieExcept(exceptURI: URI) {
        Log.d(getTAG(this), "Start to remove cookies of $account except ${exceptURI.host}")

        val uriList = cookieStore.urIs
        uriList.forEach { oldUri ->
            val keepCookie = exceptURI.host?.equals(oldUri.host, ignoreCase = true) == true
            if (keepCookie) return@forEach

            cookieStore[oldUri].forEach { cookie ->
                cookieStore.remove(oldUri, cookie)
                Log.d(getTAG(this), "Cookie ${cookie.name} removed (${oldUri.host})")
            }
        }
    }

    /**
     * Copy the cookie by the given URI to the given URI
     */
    fun cloneCookieByUri(oldURI: URI, newURI: URI) {
        val sourceCookies = cookieStore.cookies
        val cookiesByUri = cookieStore.get(oldURI)

        Log.d(getTAG(this), "Start to clone cookies of $account from $oldURI to $newURI")
        cookiesByUri.forEach { cookie ->
            val newCookie = (cookie.clone() as HttpCookie).apply {
                domain = newURI.host
            }
            cookieStore.add(newURI, newCookie)
            Log.d(getTAG(this), "Cookie cloned ${cookie.name} from $oldURI to $newURI")
        }
    }
}
