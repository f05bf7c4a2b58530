package com.zalvono.sylibx.login.util

import android.content.Context
import com.zalvono.sylib.data.SynoURL
import java.net.URL

/**
 * Names the app signs in with, and the URLs an address may be reached at.
 */
object SynoLoginUtil {
    private const val AUTH_CLIENT_ID = "secure_signin"
    private const val AUTH_SESSION_NAME = "secure_signin"
    private const val REDIRECT_PATH = "://dsm/login"
    private const val REDIRECT_SCHEME_META = "loginRedirectScheme"
    private const val DEFAULT_REDIRECT_SCHEME = "synology-securesignin-cn"

    fun getAuthClientId(context: Context): String = AUTH_CLIENT_ID

    fun getAuthSessionName(context: Context): String = AUTH_SESSION_NAME

    /**
     * The browser sign-in hands its code back to this URI; the scheme may be set by the
     * application's meta-data "loginRedirectScheme".
     */
    fun getRedirectUri(context: Context): String {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA)
        val scheme = appInfo.metaData?.getString(REDIRECT_SCHEME_META) ?: DEFAULT_REDIRECT_SCHEME
        return scheme + REDIRECT_PATH
    }

    /**
     * The URLs to try for [address], in order: the DSM port (5001 or 5000), then the web port (443
     * or 80). An address with its own port gives only that URL.
     */
    fun getPossibleUrlList(context: Context, address: String, isHttps: Boolean): List<URL> {
        val urls = mutableListOf<URL>()
        val dsmUrl = SynoURL.composeValidURL(address, isHttps, 5000, 5001)
        dsmUrl?.let { urls.add(it.url) }
        if (dsmUrl != null && !dsmUrl.isUseDefaultPort) return urls
        val webUrl = SynoURL.composeValidURL(address, isHttps, 80, 443)
        if (webUrl != null && webUrl.port != dsmUrl?.port) urls.add(webUrl.url)
        return urls
    }
}
