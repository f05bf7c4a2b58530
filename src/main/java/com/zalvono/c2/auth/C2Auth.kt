package com.zalvono.c2.auth

import android.app.Application
import androidx.lifecycle.LiveData
import com.zalvono.c2.auth.crypto.DefaultSignProvider
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.interfaces.C2AuthLoginStateProvider
import com.zalvono.c2.auth.interfaces.C2AuthSignProvider
import com.zalvono.c2.auth.login.C2AuthLoginResult
import com.zalvono.c2.auth.login.C2AuthLoginState
import com.zalvono.c2.auth.login.LoginHelper
import com.zalvono.c2.auth.models.LoginParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

/**
 * Entry point for login. configure passes loginResultDispatcher to LoginHelper so results reach
 * loginResult observers.
 */
object C2Auth {
    fun configure(
        application: Application,
        scope: CoroutineScope,
        loginStateProvider: C2AuthLoginStateProvider,
        signProviderFactory: C2AuthSignProvider.Factory = DefaultSignProvider.Factory,
        networkDispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        LoginHelper.configure(
            application,
            scope,
            networkDispatcher,
            loginStateProvider,
            signProviderFactory,
            loginResultDispatcher
        )
    }

    /**
     * A simple endpoint to start web login for the given [c2Host] with a freshly generated login state.
     */
    suspend fun startLogin(
        c2Host: C2Host,
        loginParams: LoginParams = LoginParams()
    ) {
        startLogin(C2AuthLoginState.Raw.generate(c2Host), loginParams)
    }

    /**
     * This provides a way for your implementation to start logging in directly with the given [loginState].
     */
    suspend fun startLogin(
        loginState: C2AuthLoginState,
        loginParams: LoginParams = LoginParams()
    ) {
        LoginHelper.startLogin(loginState, loginParams)
    }

    internal val loginResultDispatcher = LoginResultEmitter()

    val loginResult: LiveData<C2AuthLoginResult> = loginResultDispatcher.loginResult

    /**
     * Base client for every C2AuthClient. newBuilder shares this client's connection pool and
     * dispatcher, so derived clients reuse its connections.
     */
    val client by lazy {
        OkHttpClient.Builder().build()
    }

    /**
     * If you happen to already handle the result of this prior to exiting the Login interface,
     * this call allows resetting to clear any status that would have been emitted by this Login activity.
     */
    fun consumeLoginResult() {
        // This only takes effect when the current value is not Unknown. Otherwise the emitter
        // drops it.
        loginResultDispatcher.emit(C2AuthLoginResult.Unknown)
    }
}
