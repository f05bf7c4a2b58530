// Stand-in for com.franmontiel:PersistentCookieJar (persistence.SharedPrefsCookiePersistor), which no registry here serves.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import okhttp3.Cookie

/**
 * Keeps each cookie as a JSON string in [sharedPreferences], keyed by its scheme, domain, path and
 * name. Subclasses may change how the string is stored through [encode] and [decode].
 */
open class SharedPrefsCookiePersistor(private val sharedPreferences: SharedPreferences) : CookiePersistor {

    constructor(context: Context) : this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE))

    private class StoredCookie(
        val name: String, val value: String, val expiresAt: Long, val domain: String, val path: String,
        val secure: Boolean, val httpOnly: Boolean, val hostOnly: Boolean
    )

    protected open fun encode(text: String): String = text

    protected open fun decode(text: String): String? = text

    override fun loadAll(): List<Cookie> = sharedPreferences.all.values.mapNotNull { value ->
        val json = (value as? String)?.let { decode(it) } ?: return@mapNotNull null
        try {
            val s = Gson().fromJson(json, StoredCookie::class.java)
            Cookie.Builder().name(s.name).value(s.value).expiresAt(s.expiresAt).path(s.path).apply {
                if (s.hostOnly) hostOnlyDomain(s.domain) else domain(s.domain)
                if (s.secure) secure()
                if (s.httpOnly) httpOnly()
            }.build()
        } catch (e: Exception) {
            null
        }
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = sharedPreferences.edit()
        cookies.forEach {
            val s = StoredCookie(it.name, it.value, it.expiresAt, it.domain, it.path, it.secure, it.httpOnly, it.hostOnly)
            editor.putString(key(it), encode(Gson().toJson(s)))
        }
        editor.commit()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = sharedPreferences.edit()
        cookies.forEach { editor.remove(key(it)) }
        editor.commit()
    }

    override fun clear() {
        sharedPreferences.edit().clear().commit()
    }

    private fun key(cookie: Cookie) =
        (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name
}
