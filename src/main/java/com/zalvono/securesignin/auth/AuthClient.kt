/*
 * Defines what the app needs from an account backend and picks the concrete client from the
 * model's service field. Callers build a client through the companion and then use its suspend
 * methods for sign-in requests, verdicts, registration tokens, device updates and logout.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import com.goterl.lazysodium.exceptions.SodiumException
import com.zalvono.securesignin.c2identity.C2IdentityAuthClient

abstract class AuthClient {

    companion object {
        /**
         * Only AuthService.C2 gets C2IdentityAuthClient, so any other service value, including a
         * new one, gets DSMAuthClient.
         */
        fun build(context: Context, authModel: AuthModel): AuthClient {
            return if (authModel.service == AuthService.C2) {
                C2IdentityAuthClient.build(context, authModel)
            } else {
                DSMAuthClient.build(context, authModel)
            }
        }

        /**
         * Only the non-C2 path runs a URL check, and the C2 branch builds exactly as build does.
         */
        suspend fun buildAndCheckUrl(context: Context, authModel: AuthModel): AuthClient {
            return if (authModel.service == AuthService.C2) {
                C2IdentityAuthClient.build(context, authModel)
            } else {
                DSMAuthClient.buildAndCheckUrl(context, authModel)
            }
        }
    }

    abstract suspend fun checkAndQueryAll()

    abstract fun getConnectionManager(): Any?

    abstract fun clearData()

    abstract suspend fun logout(context: Context, authenticatorId: String)

    abstract suspend fun retryLogoutLater(context: Context, authModel: AuthModel)

    abstract suspend fun getSignInRequest(): SignInVerdictWebApi.SignInRequestVo?

    @Throws(SodiumException::class)
    abstract suspend fun verdictRequest(authenticatorId: String, requestId: String, isApproveAction: Boolean, secretKey: String, verifyNumber: Int?)

    abstract suspend fun pairToPersonalNotificationAsync(targetId: Int, versionName: String)

    abstract suspend fun getIsMfaEnabled(): Boolean

    abstract suspend fun getRegisterToken(): Pair<String, String>

    abstract suspend fun updateDevice(authenticatorId: String, deviceId: String, targetId: Int? = null)

    abstract fun isSupportChangePassword(): Boolean
    abstract fun isSupportBackupEmail(): Boolean
    abstract fun isSupportLoginActivity(): Boolean
}
