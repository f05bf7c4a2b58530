/*
 * Declares the callbacks a login flow reports to: a suspend check after authentication, a check
 * over the map of all APIs, and notices for OTP errors, a suggested connection URL, success,
 * failure and cancel.
 */
package com.zalvono.sylibx.login.interfaces

import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiException

interface LoginHandler {
    suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData)
    fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean)
    fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String)
    fun onLoginSuccess(authVo: AuthVo, loginData: LoginData)
    /**
     * loginData is nullable, so a failure can be reported without login data.
     */
    fun onLoginFail(exception: Exception, loginData: LoginData?)
    fun onLoginCancel()
    @Throws(AppWebApiException::class)
    fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData)
}
