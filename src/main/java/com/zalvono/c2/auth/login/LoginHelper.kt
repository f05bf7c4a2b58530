/*
 * Runs a browser-based login in two halves. The start half is guarded by a mutex: startLogin
 * clears old state and emits Unknown, then builds a signing provider and client from the login
 * state. It fetches an auth URL on the network dispatcher and opens it on Main. The callback
 * intent reaches handleAuthIntent, which exchanges the URI's access_token for an auth token and
 * emits the outcome from main. The cached loginState and authClient are shared across both halves,
 * along with the provider's loginState, and configure must run before anything else.
 */
package com.zalvono.c2.auth.login

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.zalvono.c2.auth.C2AuthActivity
import com.zalvono.c2.auth.C2AuthClient
import com.zalvono.c2.auth.LoginResultEmitter
import com.zalvono.c2.auth.R
import com.zalvono.c2.auth.interfaces.C2AuthLoginStateProvider
import com.zalvono.c2.auth.interfaces.C2AuthSignProvider
import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import com.zalvono.c2.auth.interfaces.loginState
import com.zalvono.c2.auth.models.InvalidDateStringInfo
import com.zalvono.c2.auth.models.LoginParams
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import net.openid.appauth.browser.AnyBrowserMatcher
import net.openid.appauth.browser.BrowserDescriptor
import net.openid.appauth.browser.BrowserSelector

/**
 * Parallel logins are not supported; only one login flow can be ongoing at a time.
 */
object LoginHelper {

  /**
   * Used only with tryLock, so a second caller fails at once instead of suspending. The lock is
   * held until the URL is launched or an exception escapes; the callback in handleAuthIntent runs
   * without it.
   */
  private val singleLoginFlowMutex = Mutex()

  private lateinit var scope: CoroutineScope
  private lateinit var networkDispatcher: CoroutineDispatcher
  private lateinit var authLoginStateProvider: C2AuthLoginStateProvider
  private lateinit var authSignProviderFactory: C2AuthSignProvider.Factory

  private lateinit var application: Application
  private lateinit var loginResultEmitter: LoginResultEmitter

  /**
   * Given to every client built here, it reports a null token and keeps invalidDateStringInfo only
   * in memory.
   */
  private val adhocStorageProvider = object : C2AuthStorageProvider {
    override val token: String? = null
    override var invalidDateStringInfo: InvalidDateStringInfo? = null
  }

  private var loginState: C2AuthLoginState? = null
  private var authClient: C2AuthClient? = null

  /**
   * Re-queried on every read; it is null when no installed browser matches.
   */
  internal val browser: BrowserDescriptor?
    get() = BrowserSelector.select(application, AnyBrowserMatcher.INSTANCE)

  /**
   * Must be called before any other member, because reading an unset lateinit field throws
   * UninitializedPropertyAccessException.
   */
  fun configure(
    application: Application,

    scope: CoroutineScope,
    networkDispatcher: CoroutineDispatcher,

    authLoginStateProvider: C2AuthLoginStateProvider,
    authSignProviderFactory: C2AuthSignProvider.Factory,

    loginResultEmitter: LoginResultEmitter
  ) {
    this.application = application

    this.scope = scope
    this.networkDispatcher = networkDispatcher

    this.authLoginStateProvider = authLoginStateProvider
    this.authSignProviderFactory = authSignProviderFactory

    this.loginResultEmitter = loginResultEmitter
  }

  /**
   * Start login flow by launching external / custom tabs in a browser
   *
   * @throws Exception if this func gets called while another login flow already started.
   */
  @Throws(Exception::class)
  suspend fun startLogin(loginState: C2AuthLoginState, loginParams: LoginParams) {
    if (!singleLoginFlowMutex.tryLock()) {
      throw Exception("Attempt to start another login flow while there's already one ongoing")
    }

    try {
      startLoginInternal(loginState, loginParams)
    } finally {
      singleLoginFlowMutex.unlock()
    }
  }

  @Throws(Throwable::class)
  private suspend fun startLoginInternal(loginState: C2AuthLoginState, loginParams: LoginParams) {
    // Drops any client left over from an earlier flow before a new one is built. Emitting Unknown
    // resets observers of the previous result.
    clear()
    loginResultEmitter.emit(C2AuthLoginResult.Unknown)

    if (browser == null) {
      throw ActivityNotFoundException("Failed to initiate login: No browser is matched on the device.")
    }

    try {
      // Stored in the provider so that acquireLoginStateAndAuthClient can rebuild a client from it
      // when the cached fields are null.
      authLoginStateProvider.loginState = loginState
      val (client, signProvider) = refreshAuthClient(loginState)

      val authUrl = withContext(networkDispatcher) {
        // Uses the callback URL from the params, or else the manifest-derived default. It sends
        // action "register" only when viaRegister is set, and includes the signer's public key.
        client.authApi.getAuth(
          redirectUrl = loginParams.callbackUrl
            ?: extractDefaultRedirectUrl(application = application),
          action = if (loginParams.viaRegister) "register" else null,
          scope = loginParams.scope,
          loginHint = loginParams.loginHint,
          publicKey = signProvider.exportPublicKey()
        ).redirectTo
      }

      // The auth page is launched on the main dispatcher once the URL is known.
      withContext(Dispatchers.Main) {
        C2AuthActivity.launchUrl(application, authUrl)
      }
    } catch (e: Throwable) {
      // Any failure, cancellation included, leaves no half-built state behind before it
      // propagates.
      clear()
      throw e
    }
  }

  /**
   * Creates a fresh signer from the login state's key pair and caches both the state and the
   * client as the current pair.
   */
  private fun refreshAuthClient(newLoginState: C2AuthLoginState): Pair<C2AuthClient, C2AuthSignProvider> {
    val signProvider = authSignProviderFactory.create(newLoginState.toKeyPairProvider())
    val client = C2AuthClient(
      c2Host = newLoginState.c2Host,
      signProvider = signProvider,
      storageProvider = adhocStorageProvider
    )
    loginState = newLoginState
    authClient = client
    return client to signProvider
  }

  internal fun extractDefaultRedirectUrl(application: Application): String {

    val metaData = application.packageManager
      .getApplicationInfo(
        application.packageName,
        PackageManager.GET_META_DATA
      ).metaData

    val appLinkScheme = metaData.getValidMetadataString(
      "c2AuthCallbackScheme"
    ) ?: throw NoSuchFieldException("Failed to parse app link host or scheme for auth callback from meta data")

    val appLinkHost = this.application.getString(R.string.c2auth_callback_host)
    val appPathPrefix = application.getString(R.string.c2auth_callback_path_prefix)
    val defaultCallbackUrl =
      Uri.Builder()
        .scheme(appLinkScheme)
        .authority(appLinkHost)
        .path(appPathPrefix)
        .build()
        .toString()

    return defaultCallbackUrl
  }

  /**
   * Returns null for a missing bundle or key, an empty value, or one starting with "unused", such
   * as "unused_scheme".
   */
  private fun Bundle?.getValidMetadataString(key: String): String? {
    return this?.getString(key)?.takeIf {
      !it.isNullOrEmpty() && !it.startsWith("unused")
    }
  }

  /**
   * A missing URI or missing access_token query parameter emits Failure synchronously and starts
   * no network work.
   */
  fun handleAuthIntent(intent: Intent) {
    val uri = intent.data
    if (uri == null) {
      loginResultEmitter.emit(
        newValue = C2AuthLoginResult.Failure("intent uri is null")
      )
      return
    }

    val accessToken = uri.getQueryParameter("access_token")
    if (accessToken == null) {
      loginResultEmitter.emit(
        newValue = C2AuthLoginResult.Failure("access token not found on uri")
      )
      return
    }

    // Runs on the configured scope, and clear in finally resets state whether the exchange
    // succeeds, fails or is cancelled.
    scope.launch(networkDispatcher) {
      try {
        val (loginState, authClient) = acquireLoginStateAndAuthClient()
        val authToken = authClient.authApi.getAuthToken(
          token = accessToken
        )

        loginResultEmitter.emitFromMain(
          newValue = C2AuthLoginResult.Success(
            token = authToken,
            loginState = loginState
          )
        )
      } catch (e: CancellationException) {
        // java.util.concurrent.CancellationException is the type kotlinx coroutines use for
        // cancellation, so cancelling this job reports Cancelled rather than Failure.
        loginResultEmitter.emitFromMain(newValue = C2AuthLoginResult.Cancelled)
      } catch (e: Throwable) {
        loginResultEmitter.emitFromMain(
          newValue = C2AuthLoginResult.Failure(
            throwable = e
          )
        )
      } finally {
        clear()
      }
    }
  }

  @Throws(IllegalStateException::class)
  internal fun acquireLoginStateAndAuthClient(): Pair<C2AuthLoginState, C2AuthClient> {
    val currentLoginState = this.loginState
    val authClient = this.authClient

    if (currentLoginState != null && authClient != null) {
      return currentLoginState to authClient
    }

    // Covers the case where a state is cached but its client is null, as well as the case where
    // both are null.
    val loginState = currentLoginState ?: authLoginStateProvider.loginState

    if (loginState == null) {
      throw IllegalStateException("Tried to refresh auth client for login but no suitable login state instance")
    }

    val (newAuthClient, _) = refreshAuthClient(loginState)
    return loginState to newAuthClient
  }

  /**
   * Resets the provider's state as well as the cached fields, so a later rebuild cannot pick up
   * the finished flow's state.
   */
  internal fun clear() {
    authLoginStateProvider.loginState = null
    loginState = null
    authClient = null
  }
}
