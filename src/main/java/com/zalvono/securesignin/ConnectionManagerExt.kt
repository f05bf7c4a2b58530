/*
 * Adds ConnectionManager extensions that refresh the server's API list on demand and cap an API
 * version to what both sides support.
 */
package com.zalvono.securesignin

import com.zalvono.sylibx.webapi.ConnectionManager

object ConnectionManagerExt {

    suspend fun ConnectionManager.checkAndQueryAllForSecureSignInAsync() {
        if (!containApi("SYNO.SecureSignIn.Authenticator.Verdict")) {
            queryAllAsync()
        }
    }

    fun ConnectionManager.getMaxSupportedVersion(apiName: String, supportedMaxVersion: Int): Int {
        val versionOnServer = (getApi(apiName)).maxVersion
        // Takes the smaller of the two, so a server max of 3 with a client max of 2 returns 2.
        return if (versionOnServer < supportedMaxVersion) versionOnServer else supportedMaxVersion
    }

}
