/*
 * Implements AmfaRegisterable only for revoking. register returns false and sends nothing to the
 * server. revoke waits for AuthRegistrationWebApi to revoke the authenticator ID over the given
 * connection manager.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import com.zalvono.sylibx.login.interfaces.AmfaRegisterable
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.webapi.ConnectionManager

object RevokeHelper: AmfaRegisterable {
    override suspend fun register(context: Context, connectionManager: ConnectionManager, loginData: LoginData, authenticatorIdFromQRCode: String?): Boolean = false

    override suspend fun revoke(context: Context, info: ConnectionInfoProvider, connectionManager: ConnectionManager, authenticatorId: String?) {
        // A null ID returns without sending any request.
        authenticatorId ?: return
        AuthRegistrationWebApi.revokeAsync(connectionManager, authenticatorId).await()
    }
}
