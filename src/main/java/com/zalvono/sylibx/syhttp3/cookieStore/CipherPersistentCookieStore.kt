package com.zalvono.sylibx.syhttp3.cookieStore

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.security.KsHelper
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A java.net cookie store kept in the preference file [name], encrypted with the key store helper.
 * Cookies are read when the store is made and written back at every change.
 */
class CipherPersistentCookieStore(context: Context, name: String) : CookieStore {

    private class StoredCookie(
        val uri: String, val name: String, val value: String, val maxAge: Long, val domain: String?,
        val path: String?, val secure: Boolean, val httpOnly: Boolean
    )

    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val ksHelper = KsHelper.getOrThrow(context, KEY_ALIAS)
    private val store: CookieStore = CookieManager().cookieStore

    init {
        prefs.getString(KEY_COOKIES, null)?.let { encoded ->
            try {
                val json = ksHelper.decryptAsStringOrThrow(encoded, AtomicBoolean(false))
                val list: List<StoredCookie> = Gson().fromJson(json, object : TypeToken<List<StoredCookie>>() {}.type)
                list.forEach {
                    val cookie = HttpCookie(it.name, it.value).apply {
                        maxAge = it.maxAge
                        domain = it.domain
                        path = it.path
                        secure = it.secure
                        isHttpOnly = it.httpOnly
                    }
                    store.add(URI(it.uri), cookie)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    private fun save() {
        val list = store.urIs.flatMap { uri ->
            // Looked up as https: the store gives Secure cookies only to https, and its URIs are http.
            store.get(URI("https", uri.host, null, null)).map { StoredCookie(uri.toString(), it.name, it.value, it.maxAge, it.domain, it.path, it.secure, it.isHttpOnly) }
        }
        prefs.edit().putString(KEY_COOKIES, ksHelper.encryptAndEncode(Gson().toJson(list))).apply()
    }

    override fun add(uri: URI?, cookie: HttpCookie?) {
        store.add(uri, cookie)
        save()
    }

    override fun get(uri: URI?): MutableList<HttpCookie> = store.get(uri)

    override fun getCookies(): MutableList<HttpCookie> = store.cookies

    override fun getURIs(): MutableList<URI> = store.urIs

    override fun remove(uri: URI?, cookie: HttpCookie?): Boolean = store.remove(uri, cookie).also { save() }

    override fun removeAll(): Boolean = store.removeAll().also { save() }

    companion object {
        private const val KEY_ALIAS = "sylibx_syhttp3_cookie"
        private const val KEY_COOKIES = "cookies"
    }
}
