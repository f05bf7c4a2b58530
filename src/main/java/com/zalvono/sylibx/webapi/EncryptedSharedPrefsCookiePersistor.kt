package com.zalvono.sylibx.webapi

import android.content.Context
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.zalvono.sylib.security.KsHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps the cookies in the preference file [name], each encrypted with the key store helper.
 * A cookie that cannot be decrypted is left out.
 */
class EncryptedSharedPrefsCookiePersistor(context: Context, name: String) :
    SharedPrefsCookiePersistor(context.getSharedPreferences(name, Context.MODE_PRIVATE)) {

    private val ksHelper = KsHelper.getOrThrow(context, KEY_ALIAS)

    override fun encode(text: String): String = ksHelper.encryptAndEncode(text) ?: ""

    override fun decode(text: String): String? = try {
        ksHelper.decryptAsStringOrThrow(text, AtomicBoolean(false))
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val KEY_ALIAS = "sylibx_webapi_cookie"
    }
}
