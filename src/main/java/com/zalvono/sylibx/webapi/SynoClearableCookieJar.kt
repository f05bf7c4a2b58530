package com.zalvono.sylibx.webapi

import com.franmontiel.persistentcookiejar.ClearableCookieJar
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.JavaNetCookieJar
import java.net.CookieHandler
import java.net.CookieManager

/**
 * A cookie jar over a [CookieHandler], so an OkHttp client shares its cookies with the code that
 * owns the handler.
 */
class SynoClearableCookieJar(private val cookieHandler: CookieHandler) : ClearableCookieJar {

    private val cookieJar = JavaNetCookieJar(cookieHandler)

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = cookieJar.saveFromResponse(url, cookies)

    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookieJar.loadForRequest(url)

    /** Removes the cookies without a max age, which live only for the session. */
    override fun clearSession() {
        val store = (cookieHandler as? CookieManager)?.cookieStore ?: return
        store.urIs.forEach { uri ->
            store.get(uri).filter { it.maxAge < 0 }.forEach { store.remove(uri, it) }
        }
    }

    override fun clear() {
        (cookieHandler as? CookieManager)?.cookieStore?.removeAll()
    }
}
