/*
 * Copies the cookies saved for one connection so they can also be sent to another host. The
 * persistor is opened under a name built from the connection's base URL, account and context. Each
 * cookie is copied with the new host, and a persistent jar over the same store saves the copies
 * against the new URL.
 */
package com.zalvono.securesignin.core.webapi

import android.content.Context
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor
import com.zalvono.sylibx.webapi.extension.copy
import com.zalvono.sylibx.webapi.util.CookieUtil
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.net.URI

object AppCookieUtil {

    fun removeCookie(context: Context, url: String, account: String) {
        CookieUtil.removeCookie(context, url, account)
    }

    fun cloneAllCookieToNewURI(newURI: URI, conn: ConnectionManager) {
        // A URI that OkHttp cannot turn into an HttpUrl ends the call, and nothing is saved.
        val url = newURI.toHttpUrlOrNull() ?: return

        val cookieName = CookieUtil.getCookieName(conn.baseUrl, conn.account, conn.context)
        val cookiePersistor = EncryptedSharedPrefsCookiePersistor(conn.context, cookieName)
        val cookieJar =
            PersistentCookieJar(SetCookieCache(), cookiePersistor)

        val curCookies = cookiePersistor.loadAll()
        val newCookies = mutableListOf<Cookie>()

        for (cookie in curCookies) {
            // Cookies whose domain already equals the target host, ignoring case, are skipped, so
            // they are not copied a second time.
            if (newURI.host != null && newURI.host.equals(cookie.domain, ignoreCase = true)) {
                continue
            }

            val newCookie = cookie.copy(newURI.host)
            newCookies.add(newCookie)
        }
        cookieJar.saveFromResponse(url, newCookies)
    }
}
