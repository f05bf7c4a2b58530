/*
 * Gives each base URL and account pair a stable cookie store name, kept in the "cookies"
 * preferences file, and can empty that store. Both methods look the name up by the id from getId;
 * getCookieName makes and saves a name from the id's SHA-1 digest on first use, so later calls get
 * the same one.
 */
package com.zalvono.sylibx.webapi.util

import android.content.Context
import okhttp3.HttpUrl
import java.net.URLEncoder
import java.security.MessageDigest

object CookieUtil {

    private const val FILE_NAME = "cookies"

    private fun getId(url: String, account: String): String {
        val encodeUrl = URLEncoder.encode(url, "UTF-8")
        val encodeAccount = URLEncoder.encode(account, "UTF-8")
        return "cookie-$encodeUrl-$encodeAccount"
    }

    fun getCookieName(url: HttpUrl, account: String, context: Context): String {
        val sharedPreferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val id = getId(url.toString(), account)

        val name = sharedPreferences.getString(id, null)
        if (name != null) return name

        // SHA-1 gives 20 bytes, so every new name is "cookie-" followed by 40 hex characters.
        val md = MessageDigest.getInstance("SHA-1")
        val digest = md.digest(id.toByteArray())
        val newName = String.format("cookie-%s", digest.toHexString())
        sharedPreferences.edit().putString(id, newName).apply()
        return newName
    }

    /**
     * Clears the cookie file of url and account and forgets its name. Nothing happens if no name
     * was ever stored.
     */
    fun removeCookie(context: Context, url: String, account: String) {
        val sharedPreferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        val id = getId(url, account)
        val name = sharedPreferences.getString(id, null) ?: return
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
        if (sharedPreferences.contains(id)) sharedPreferences.edit().remove(id).apply()
    }

    private fun ByteArray.toHexString() = this.joinToString("") {
        // Formatting a Byte with %x adds 256 to negative values, so -1 becomes "ff" and 10 becomes
        // "0a".
        String.format("%02x", it)
    }
}
