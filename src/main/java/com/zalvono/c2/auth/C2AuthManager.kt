/*
 * Holds process-wide authentication state and wires it together: configure builds the cookie jar,
 * storage, Keystore key provider, sign provider and auth client, then configures C2Auth and
 * subscribes to its login results. All state is lateinit and assigned only in configure, so
 * configure must run before any other member is used. login and register start a C2Auth login
 * under the default Keystore alias, and LoginEventObserver stores the token when that login
 * succeeds. logout calls the server, then revokes the key, clears cookies and storage, and
 * refreshes connections. Signing reads its key through AggregatedKeyPairProvider, which prefers an
 * override key pair over the Keystore key.
 */
package com.zalvono.c2.auth

import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.zalvono.c2.auth.crypto.AndroidKeystoreKeyPairProvider
import com.zalvono.c2.auth.crypto.DefaultSignProvider
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.interfaces.C2AuthKeyPairProvider
import com.zalvono.c2.auth.login.C2AuthLoginResult
import com.zalvono.c2.auth.login.C2AuthLoginState
import com.zalvono.c2.auth.login.SharedPreferencesLoginStateProvider
import com.zalvono.c2.auth.models.LoginParams
import com.zalvono.c2.auth.storage.SharedPreferencesStorageProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.security.KeyPair

@SuppressLint("StaticFieldLeak")
object C2AuthManager {

    private const val DEFAULT_KEYSTORE_ALIAS = "c2auth"

    /**
     * Each lateinit field below is assigned in configure; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var defaultDispatcher: CoroutineDispatcher
    internal lateinit var networkDispatcher: CoroutineDispatcher
    internal lateinit var cookieJar: PersistentCookieJar
    internal lateinit var authClient: C2AuthClient
    internal lateinit var sharedPreferencesStorageProvider: SharedPreferencesStorageProvider

    lateinit var c2Host: C2Host
        private set

    private lateinit var scope: CoroutineScope

    internal lateinit var androidKeystoreKeyPairProvider: AndroidKeystoreKeyPairProvider
    internal lateinit var defaultSignProvider: DefaultSignProvider
    /**
     * When non-null, AggregatedKeyPairProvider returns this instead of the Keystore key; the code
     * here sets it but never resets it to null.
     */
    private var overrideKeyPair: KeyPair? = null

    /**
     * Delegates to authClient on each read, so it is usable only after configure.
     */
    val client: OkHttpClient
        get() = authClient.client

    val sharedPreferences: SharedPreferences
        get() = sharedPreferencesStorageProvider.sharedPreferences

    fun configure(
        c2Host: C2Host,
        application: Application,
        scope: CoroutineScope,
        sharedPreferencesStorageProvider: SharedPreferencesStorageProvider = SharedPreferencesStorageProvider(application),
        defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
        networkDispatcher: CoroutineDispatcher = Dispatchers.IO,
        builderHook: AuthClientBuilderHook?,
    ) {
        this.c2Host = c2Host
        this.scope = scope
        this.defaultDispatcher = defaultDispatcher
        this.networkDispatcher = networkDispatcher
        // Cookies are kept in an in-memory cache and persisted to SharedPreferences, so they
        // outlast the process.
        cookieJar = PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(application),
        )
        this.sharedPreferencesStorageProvider = sharedPreferencesStorageProvider
        androidKeystoreKeyPairProvider = AndroidKeystoreKeyPairProvider(alias = DEFAULT_KEYSTORE_ALIAS)
        // The sign provider reads keys through AggregatedKeyPairProvider, so each reload picks up
        // the override if one is set, else the Keystore key.
        defaultSignProvider = DefaultSignProvider(AggregatedKeyPairProvider)
        authClient = C2AuthClient(
            c2Host,
            defaultSignProvider,
            sharedPreferencesStorageProvider,
            builderHook,
            cookieJar
        )
        // The login state provider reads the sharedPreferences getter, which needs
        // sharedPreferencesStorageProvider, assigned above.
        C2Auth.configure(
            application,
            scope,
            loginStateProvider = SharedPreferencesLoginStateProvider(sharedPreferences),
            networkDispatcher = networkDispatcher
        )
        // Consumed before observe because LiveData hands its current value to a newly active
        // observer.
        C2Auth.consumeLoginResult()
        // StaticLifecycleOwner stays RESUMED and the observer is never removed, so results are
        // handled for the life of the process.
        C2Auth.loginResult.observe(StaticLifecycleOwner, LoginEventObserver)
    }

    suspend fun login() = loginInternal()

    suspend fun register() = loginInternal(viaRegister = true)

    /**
     * Both entry points use DEFAULT_KEYSTORE_ALIAS, the only alias whose success
     * LoginEventObserver saves a token for.
     */
    private suspend fun loginInternal(viaRegister: Boolean = false) {
        C2Auth.startLogin(
            loginState = C2AuthLoginState.KeystoreAlias(c2Host, DEFAULT_KEYSTORE_ALIAS),
            loginParams = LoginParams(viaRegister = viaRegister)
        )
    }

    suspend fun logout() {
        C2Auth.consumeLoginResult()
        // Performs network operations
        scope.launch {
            try {
                authClient.logout()
            } catch (e: Throwable) {
                // Errors are logged and not rethrown, so local state is still cleared when the
                // logout call fails.
                Log.e("C2AuthManager", "Logout API failed", e)
            }
        }.join()
        // Clear local states
        refreshIdentity()
    }

    /**
     * Sets an arbitrary authentication key pair to be used for C2 API authentication, overriding the default
     * Keystore key.
     *
     * @param keyPair The override key pair to use for authentication.
     *
     * This method triggers a reload of the internal sign provider, so there is no need to call
     * [refreshIdentity] afterward.
     */
    fun setAuthKeyPair(keyPair: KeyPair) {
        // Assigned before the reload so the sign provider sees the new key through
        // AggregatedKeyPairProvider.
        overrideKeyPair = keyPair
        defaultSignProvider.reloadKeyPair()
    }

    /**
     * Revokes the Keystore key pair, clears cookies and stored data, and refreshes connections.
     */
    private suspend fun refreshIdentity() = coroutineScope {
        // The three jobs run concurrently; coroutineScope returns only after all finish, and if
        // one fails the others are cancelled and the error is rethrown.
        listOf(
            launch(defaultDispatcher) {
                // Revoked before the reload so the sign provider drops the revoked key; with an
                // override set, the override is used instead.
                androidKeystoreKeyPairProvider.revokeKeyPair()
                defaultSignProvider.reloadKeyPair()
            },
            launch(defaultDispatcher) {
                cookieJar.clear()
                sharedPreferencesStorageProvider.clear()
            },
            launch(networkDispatcher) {
                authClient.refreshConnections()
            },
        ).joinAll()
    }

    private object LoginEventObserver : Observer<C2AuthLoginResult> {
        override fun onChanged(result: C2AuthLoginResult) {
            // Only a Success whose login state is a KeystoreAlias with the default alias stores a
            // token; all other results are ignored.
            when (result) {
                is C2AuthLoginResult.Success -> if (result.loginState is C2AuthLoginState.KeystoreAlias &&
                    (result.loginState as C2AuthLoginState.KeystoreAlias).alias == DEFAULT_KEYSTORE_ALIAS
                ) {
                    sharedPreferencesStorageProvider.token = result.token
                }
                else -> {}
            }
        }
    }

    object AggregatedKeyPairProvider : C2AuthKeyPairProvider {
        /**
         * Reads overrideKeyPair on every call, so a later setAuthKeyPair takes effect at the next
         * reload.
         */
        override fun getKeyPair(): KeyPair = overrideKeyPair ?: androidKeystoreKeyPairProvider.getKeyPair()
    }

    private object StaticLifecycleOwner : LifecycleOwner {
        /**
         * Set to RESUMED at creation and never changed, so observers on this owner stay active.
         */
        val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this).apply {
            currentState = Lifecycle.State.RESUMED
        }

        override val lifecycle: LifecycleRegistry
            get() = lifecycleRegistry
    }
}
