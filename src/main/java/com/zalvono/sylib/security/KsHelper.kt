package com.zalvono.sylib.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.zalvono.sylib.security.data.KsCipherData
import com.zalvono.sylib.security.internal.exception.CryptFailException
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the app's stored data with an AES-GCM key. The key lives in the Android key store where the
 * platform has one; where it has none (as under Robolectric), it is a software key kept in the app's
 * private preferences. With the backup method on, a value the key store key cannot read is tried with
 * the software key as well.
 */
class KsHelper private constructor(private val key: SecretKey, private val backupKey: SecretKey?) {

    fun encrypt(plainText: String): KsCipherData {
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return KsCipherData(cipher.iv, cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            throw CryptFailException("encrypt failed", e)
        }
    }

    fun encryptAndEncode(plainText: String): String? = encrypt(plainText).encoded

    fun decryptAsString(cipherData: KsCipherData, defaultValue: String): String =
        try {
            decrypt(key, cipherData)
        } catch (e: Exception) {
            backupKey?.let {
                try {
                    decrypt(it, cipherData)
                } catch (backupError: Exception) {
                    null
                }
            } ?: defaultValue
        }

    /** Returns null when [encoded] cannot be decrypted. */
    fun decryptAsString(encoded: String): String? =
        try {
            decryptAsStringOrThrow(encoded, AtomicBoolean(false))
        } catch (e: CryptFailException) {
            null
        }

    /**
     * Decrypts [encoded]; sets [isDecryptedBySimpleMethod] when only the backup key could read it.
     */
    fun decryptAsStringOrThrow(encoded: String, isDecryptedBySimpleMethod: AtomicBoolean): String {
        val cipherData = KsCipherData.fromEncoded(encoded) ?: throw CryptFailException("not an encrypted value")
        return try {
            decrypt(key, cipherData)
        } catch (e: Exception) {
            if (backupKey == null) throw CryptFailException("decrypt failed", e)
            try {
                decrypt(backupKey, cipherData).also { isDecryptedBySimpleMethod.set(true) }
            } catch (backupError: Exception) {
                throw CryptFailException("decrypt failed", e)
            }
        }
    }

    private fun decrypt(key: SecretKey, cipherData: KsCipherData): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, cipherData.iv))
        return String(cipher.doFinal(cipherData.data), Charsets.UTF_8)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_BITS = 128
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val PREF_NAME = "ks_helper"
        private var defaultAlias: String? = null
        private var useBackupMethod = false
        private val helpers = HashMap<String, KsHelper>()

        /** Sets the default key alias, and whether the software key also serves as the backup method. */
        @JvmStatic
        fun init(context: Context, alias: String, useBackupMethod: Boolean) {
            defaultAlias = alias
            this.useBackupMethod = useBackupMethod
        }

        /** The helper of the default alias, or null when its key cannot be had. */
        @JvmStatic
        fun get(context: Context): KsHelper? {
            val alias = defaultAlias ?: return null
            return try {
                getOrThrow(context, alias)
            } catch (e: CryptFailException) {
                null
            }
        }

        @JvmStatic
        @Synchronized
        fun getOrThrow(context: Context, alias: String): KsHelper {
            helpers[alias]?.let { return it }
            val helper = try {
                val softwareKey = softwareKey(context.applicationContext, alias)
                val keyStoreKey = keyStoreKey(alias)
                if (keyStoreKey != null) {
                    KsHelper(keyStoreKey, if (useBackupMethod) softwareKey else null)
                } else {
                    KsHelper(softwareKey, null)
                }
            } catch (e: Exception) {
                throw CryptFailException("cannot get the key of $alias", e)
            }
            helpers[alias] = helper
            return helper
        }

        /** The key store's key of [alias], made on first use; null where the platform has no key store. */
        private fun keyStoreKey(alias: String): SecretKey? {
            val keyStore = try {
                KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
            } catch (e: Exception) {
                return null
            }
            (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            return generator.generateKey()
        }

        private fun softwareKey(context: Context, alias: String): SecretKey {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.getString(alias, null)?.let {
                return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), KeyProperties.KEY_ALGORITHM_AES)
            }
            val key = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).apply { init(256) }.generateKey()
            prefs.edit().putString(alias, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).commit()
            return key
        }
    }
}
