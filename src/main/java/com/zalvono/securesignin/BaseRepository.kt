/*
 * Stores one value of type T as a JSON string under a single DataStore preferences key, encrypting
 * it through a shared keystore helper on save and decrypting it on load. loadData reads the raw
 * string, decrypts it with up to three attempts, parses it with Gson, and falls back to the
 * subclass's empty value when nothing is stored or, if fault tolerant, when parsing fails.
 * saveData serializes with Gson, encrypts with the same retry pattern and writes the result, or
 * the plain JSON if encryption failed. Subclasses supply the DataStore, the empty value and the
 * Gson type. DataStore access blocks the calling thread, and every keystore call runs under one
 * companion-wide lock.
 */
package com.zalvono.securesignin

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.sylib.security.KsHelper
import com.zalvono.sylib.security.internal.exception.CryptFailException
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * KEY names the single preference entry (default "data"); isFaultTolerant decides whether
 * unparsable content becomes empty data or makes loadData throw.
 */
abstract class BaseRepository<T>(KEY: String = "data", val isFaultTolerant: Boolean = true) : LogInterface {
    internal val prefKey = stringPreferencesKey(KEY)
    /**
     * Keeps only the text after the last dot to tag log messages, e.g. "a.b.UserRepo" gives
     * "UserRepo"; a nested class keeps its "$", as in "Outer$Inner".
     */
    internal fun getClassName(): String = javaClass.name.split(".").last()
    protected abstract fun getDataStore(context: Context): DataStore<Preferences>
    protected abstract fun getEmptyData(): T
    protected abstract fun getTypeToken(): Type

    /**
     * If the data has not been initialized yet, like first time run, return empty data instead of throwing exception.
     */
    fun loadData(context: Context): T {
        val jsonString = loadFromPreferences(context)
        // Null means the key was never written; an empty string is what clearData writes, so
        // cleared data also loads as empty.
        if (jsonString.isNullOrEmpty()) {
            return getEmptyData()
        }
        // Process decrypted data; if decryption fails, retain the encrypted JSON string
        var processedString: String = jsonString
        // Passed to the helper as an out flag; if it is true after a successful parse, the value
        // is saved again below.
        var isDecryptedBySimpleMethod = AtomicBoolean(false)

        var decryptFail: Throwable? = null
        // On failure processedString stays the raw stored text, so plain JSON that saveData wrote
        // after an encryption failure can still be parsed.
        try {
            processedString = decryptAndRetryIfFail(context, jsonString, isDecryptedBySimpleMethod)
        } catch (e: Exception) {
            decryptFail = e
            val message = "${getClassName()}: Failed to decrypt. (${e.message})"
            // The cause inside a CryptFailException is reported in place of the wrapper.
            val cause = (e as? CryptFailException)?.cause
            if (cause != null) {
                FirebaseAnalyticsUtil.recordException(cause, "$message ($cause)")
            } else {
                FirebaseAnalyticsUtil.recordException(e, message)
            }
        }

        // Parse JSON into the data class, using empty data as fallback
        var data: T? = null
        // Keeps the decryption error ahead of any parse error, so in non-tolerant mode the first
        // failure is the one thrown.
        var firstThrowable = decryptFail
        try {
            data = Gson().fromJson(processedString, getTypeToken())
            // Gson can return null, for example for the JSON literal null, so that case also
            // yields empty data.
            data = data ?: getEmptyData()
        } catch (e: JsonSyntaxException) {
            firstThrowable = firstThrowable ?: e
            // A parse error is recorded only when decryption succeeded, since a decryption failure
            // was already reported above.
            if (decryptFail == null) {
                // Shortens the logged content: a 20-character string is logged as its first 6
                // characters, " ... ", then its last 6; strings of 14 characters or fewer are
                // logged whole.
                val processedStringShort = if (processedString.length > 14) {
                    val first6 = processedString.take(6)
                    val last6 = processedString.takeLast(6)
                    "$first6 ... $last6"
                } else processedString
                FirebaseAnalyticsUtil.recordException(e, "${getClassName()}: Failed to parse content. ($processedStringShort)")
            }
            // Without this reset, the empty fallback would be re-saved over the stored content.
            isDecryptedBySimpleMethod.set(false) // do not re-save content that failed to parse
            if (isFaultTolerant) {
                data = getEmptyData()
            } else {
                throw firstThrowable
            }
        }
        // If the loaded data was decrypted by a backup method, resave it with the original encryption method
        if (isDecryptedBySimpleMethod.get()) {
            Log.w(TAG, "Decrypt by backup method, restoring value by original encrypt method")
            FirebaseAnalyticsUtil.logRestoreEncryptionSuccess()
            // saveData runs the normal encrypt path again, so the stored value is rewritten in
            // that form.
            saveData(context, data as T)
        }
        return data as T
    }

    open fun saveData(context: Context, data: T) {
        // Process data to encrypt; if encryption fails, save the JSON string directly
        val jsonString = Gson().toJson(data)
        var processedString = jsonString

        try {
            // If every attempt fails, the plain JSON is written as is; loadData then fails to
            // decrypt, keeps the raw string and parses it.
            processedString = encryptAndRetryIfFail(context, jsonString)
        } catch (e: Exception) {
            val message = "${getClassName()}: Failed to encrypt. (${e.message})"
            val cause = (e as? CryptFailException)?.cause
            if (cause != null) {
                FirebaseAnalyticsUtil.recordException(cause, "$message ($cause)")
            } else {
                FirebaseAnalyticsUtil.recordException(e, message)
            }
        }
        // Write the data to preferences
        saveToPreferences(context, processedString)
    }

    open fun clearData(context: Context) {
        // Write empty string to preferences to indicate clearing
        clearPreferences(context)
    }

    /**
     * Writes the given string into the preferences DataStore under [prefKey].
     */
    private fun saveToPreferences(context: Context, dataString: String?) {
        val dataStore = getDataStore(context)
        // runBlocking holds the caller until the edit has been committed.
        runBlocking {
            dataStore.edit { preferences ->
                if (dataString != null) {
                    preferences[prefKey] = dataString
                }
            }
        }
    }

    protected fun getPreferences(context: Context): Preferences {
        val dataStore = getDataStore(context)
        return runBlocking {
            // A read IOException is replaced by empty preferences, so loadData finds no key and
            // returns empty data; any other exception propagates.
            dataStore.data.catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    FirebaseAnalyticsUtil.recordException(
                        exception,
                        "${getClassName()}: Error reading preferences datastore. (${exception.message})"
                    )
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }.first().toPreferences()
        }
    }

    private fun loadFromPreferences(context: Context): String? {
        val pref = getPreferences(context)
        return pref[prefKey]
    }

    private fun clearPreferences(context: Context) {
        saveToPreferences(context, "")
    }

    /**
     * Each attempt holds the shared lock. A null or empty result counts as a failure but leaves
     * err unchanged, so three empty results end in the IllegalStateException. Example: attempt 0
     * throws and attempt 1 succeeds, so a retry success tagged "the 1." is recorded with the first
     * error as cause.
     */
    private fun encryptAndRetryIfFail(context: Context, plainText: String): String {
        val ksHelper = getKsHelperAndRetryIfFail(context)
        var err: Exception? = null
        // MAX_RETRY_TIME is 3, so there are at most three attempts, with no delay between them.
        for (i in 0 until MAX_RETRY_TIME) {
            try {
                ksHelperLock.lock()
                val ret = ksHelper.encryptAndEncode(plainText)
                if (ret != null && ret.isNotEmpty()) {
                    if (err != null) {
                        val message = "${getClassName()}: the ${i}. encrypt retry success. (${err.message}"
                        val cause = (err as? CryptFailException)?.cause
                        if (cause != null) {
                            FirebaseAnalyticsUtil.recordException(
                                EncryptRetrySuccessException(cause),
                                "$message ($cause)"
                            )
                        } else {
                            FirebaseAnalyticsUtil.recordException(
                                EncryptRetrySuccessException(err),
                                message
                            )
                        }
                    }
                    return ret;
                }
            } catch (e: Exception) {
                err = e
            } finally {
                ksHelperLock.unlock()
            }
        }
        // Throws the most recent exception, even if a later attempt only returned an empty string.
        throw err ?: IllegalStateException("Failed to encrypt")
    }

    private fun decryptAndRetryIfFail(
        context: Context,
        jsonString: String,
        isDecryptedBySimpleMethod: AtomicBoolean
    ): String {
        // A failure to get the helper propagates out of this method, so loadData treats it as a
        // decryption failure.
        val ksHelper = getKsHelperAndRetryIfFail(context)
        var err: Exception? = null
        for (i in 0 until MAX_RETRY_TIME) {
            try {
                ksHelperLock.lock()
                // Same retry and reporting pattern as encryption; an empty plaintext is treated as
                // a failed attempt.
                val ret = ksHelper.decryptAsStringOrThrow(jsonString, isDecryptedBySimpleMethod)
                if (ret.isNotEmpty()) {
                    if (err != null) {
                        val message = "${getClassName()}: the ${i}. decrypt retry success. (${err.message}"
                        val cause = (err as? CryptFailException)?.cause
                        if (cause != null) {
                            FirebaseAnalyticsUtil.recordException(
                                DecryptRetrySuccessException(cause),
                                "$message ($cause)"
                            )
                        } else {
                            FirebaseAnalyticsUtil.recordException(
                                DecryptRetrySuccessException(err),
                                message
                            )
                        }
                    }
                    return ret;
                }
            } catch (e: Exception) {
                err = e
            } finally {
                ksHelperLock.unlock()
            }
        }
        throw err ?: IllegalStateException("Empty decrypted result")
    }

    /**
     * These wrappers mark a failure that a later retry recovered from, so such reports can be told
     * apart from final failures.
     */
    private class KeyStoreGetRetrySuccessException(cause: Throwable) : Exception(cause)
    private class EncryptRetrySuccessException(cause: Throwable) : Exception(cause)
    private class DecryptRetrySuccessException(cause: Throwable) : Exception(cause)

    companion object {
        const val DEFAULT_KEYSTORE_ALIAS: String = "SYNOKEYSTORE"
        /**
         * Companion members are shared by every subclass, so all repositories use one attempt
         * limit, one helper slot and one lock.
         */
        private const val MAX_RETRY_TIME = 3
        private var ksHelperInstance: KsHelper? = null
        /**
         * A single lock serializes keystore access across all repository instances and threads.
         */
        private val ksHelperLock = ReentrantLock()
        private fun getKsHelperAndRetryIfFail(context: Context): KsHelper {
            if (ksHelperInstance != null) {
                val helper = ksHelperInstance
            }
            var err: Exception? = null
            for (i in 0 until MAX_RETRY_TIME) {
                try {
                    ksHelperLock.lock()
                    if (ksHelperInstance != null) {
                        val helper = ksHelperInstance
                    }
                    // Each attempt obtains the helper with the fixed alias and stores it in
                    // ksHelperInstance before returning it.
                    val ksHelper = KsHelper.getOrThrow(context, DEFAULT_KEYSTORE_ALIAS)
                    ksHelperInstance = ksHelper
                    if (err != null) {
                        val message = "the ${i}. getKsHelper retry success. (${err.message})"
                        val cause = (err as? CryptFailException)?.cause
                        if (cause != null) {
                            FirebaseAnalyticsUtil.recordException(
                                KeyStoreGetRetrySuccessException(cause),
                                "$message ($cause)"
                            )
                        } else {
                            FirebaseAnalyticsUtil.recordException(
                                KeyStoreGetRetrySuccessException(err),
                                message
                            )
                        }
                    }
                    return ksHelper
                } catch (e: Exception) {
                    err = e
                } finally {
                    ksHelperLock.unlock()
                }
            }
            // After three failed attempts the last exception is thrown, and the calling encrypt or
            // decrypt method passes it up to saveData or loadData.
            throw err ?: IllegalStateException("Failed to get ks helper")
        }
    }
}
