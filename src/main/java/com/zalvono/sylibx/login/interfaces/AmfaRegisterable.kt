/*
 * Declares suspend calls to register and revoke an authenticator; register reports its outcome as
 * a Boolean and may take an authenticator id from a QR code, which defaults to null.
 */
package com.zalvono.sylibx.login.interfaces

import android.content.Context
import com.goterl.lazysodium.exceptions.SodiumException
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.webapi.ConnectionManager

interface AmfaRegisterable {
    class PkgNotEnableException : Exception("Package not enabled")
    class LoginLibVersionNotSupportException : Exception("DSM not support this login library version")

    @Throws(SodiumException::class, LoginLibVersionNotSupportException::class, PkgNotEnableException::class)
    suspend fun register(
        context: Context,
        connectionManager: ConnectionManager,
        loginData: LoginData,
        authenticatorIdFromQRCode: String? = null
    ): Boolean

    @Throws(InterruptedException::class)
    suspend fun revoke(
        context: Context,
        info: ConnectionInfoProvider,
        connectionManager: ConnectionManager,
        authenticatorId: String? = null
    )
}
