/*
 * Turns a change-password tap into a redirect URI. It connects on the IO dispatcher, requests a
 * grant key limited to password-change APIs, and builds a URI that carries the key. Results leave
 * through LiveData: changePasswordUri on success, exception on any failure, and isProcessing stays
 * true while the work runs.
 */
package com.zalvono.securesignin.suspicioussignin

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthClient
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.securesignin.ui.SingleLiveEvent
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URLEncoder

class SuspiciousSignInViewModel(application: Application) : AndroidViewModel(application) {

    val exception = SingleLiveEvent<Exception?>(null)
    val isProcessing = ObservableField(false)
    val isForSynologyAccount = ObservableField(false)
    val changePasswordUri: MutableLiveData<Uri> = SingleLiveEvent(null)
    /**
     * Encoded once so its ':' and '/' become %3A and %2F and cannot break the query string it is
     * placed in.
     */
    private val returnUrl = URLEncoder.encode("synology-securesignin-cn://dsm/change-pwd", "UTF-8")

    internal val context: Context
        get() = getApplication()

    fun onChangePasswordClick(authModel: AuthModel) {
        // Ignores taps while a grant request is running.
        if (isProcessing.get() == true) return
        viewModelScope.launch {
            try {
                // Fails early only when the URL is blank and the status is present but not
                // verdictable; a null status does not trigger this.
                if (authModel.url.isBlank() && authModel.status?.isVerdictable() == false) {
                    throw Exception(context.getString(R.string.auth_msg_fail_connect_to_url))
                }
                isProcessing.set(true)
                withContext(Dispatchers.IO) {
                    val client = AuthClient.buildAndCheckUrl(context, authModel)
                    client.checkAndQueryAll()
                    val connectionManager = client.getConnectionManager() as ConnectionManager
                    val response = AuthKeyWebApi.changePasswordGrantAsync(connectionManager).await()
                    connectionManager.validate(response)
                    val tid = response.data.tid
                    // A missing or empty tid counts as a failure even after validate has accepted
                    // the response.
                    if (tid.isNullOrEmpty()) throw Exception("Failed to acquire the tKey")

                    // postValue is used because this runs on the IO dispatcher.
                    changePasswordUri.postValue(authModel.getRedirectUri(tid))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                exception.value = e
            } finally {
                // Runs on every path, including the early URL check that threw before the flag was
                // set.
                isProcessing.set(false)
            }
        }
    }


    internal fun AuthModel.getRedirectUri(tid: String?): Uri {
        // SA gets the fast-change page with the tid as the fragment; other services get the device
        // URL with a #/change-pwd/ route.
        return if (service == AuthService.SA) {
            Uri.parse(
                "${url}password/fast_change?return_uri=${returnUrl}#$tid"
            )
        } else {
            // QuickConnect IDs have to be resolved to a reachable address first
            val baseUrl = if (RelayUtil.isQuickConnectId(address)) {
                // An unresolved ID throws, and onChangePasswordClick reports it through exception.
                AuthRelayInterceptor.getRealUrl(address, "https")
                    ?: throw Exception("Failed to resolve the quickconnect ID: $address")
            } else {
                url
            }
            Uri.parse(
                "$baseUrl?forceDesktop=1&force_login=yes&return_uri=${returnUrl}#/change-pwd/$tid"
            )
        }
    }
}
