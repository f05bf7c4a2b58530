/*
 * Classifies exceptions from network calls as connection failures and turns them into user-facing
 * strings from app resources. A caller can test an exception with isNetworkUnreachableException
 * and then get its text from getNetworkUnreachableExceptionMsg. Relay errors are passed on to a
 * private mapping from error codes to messages.
 */
package com.zalvono.securesignin

import android.content.Context
import com.zalvono.sylibx.syhttp3.relay.RelayException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

object NetworkExceptionUtil {

    fun isNetworkUnreachableException(e: Exception) = (
        e is SSLHandshakeException ||
            e is SSLException ||
            e is HttpException ||
            e is ConnectException ||
            e is SocketException ||
            e is SocketTimeoutException ||
            e is UnknownHostException ||
            e is RelayException
        )

    /**
     * Branch order matters: SSLHandshakeException extends SSLException, so it is checked first to
     * get the certificate text instead of the offline text. For example, an HttpException with
     * code 503 yields the connection-failed string followed by [http 503].
     */
    fun getNetworkUnreachableExceptionMsg(context: Context, e: Exception) = if (e is HttpException) {
        "${context.getString(R.string.error_conn_failed)} [http ${e.code()}]"
    } else if (e is RelayException) {
        getRelayExceptionMsg(context, e)
    } else if (e is SSLHandshakeException) {
        "${context.getString(R.string.error_conn_failed)} [Invalid SSL Certificate]"
    } else if (e is SSLException ||
        e is ConnectException ||
        e is SocketException ||
        e is SocketTimeoutException ||
        e is UnknownHostException
    ) {
        context.getString(R.string.error_connect_fail_offline)
    } else {
        context.getString(R.string.error_connect_fail_offline)
    }

    // Maps relay error codes to user-facing messages
    private fun getRelayExceptionMsg(context: Context, e: RelayException) = when (e.errno) {
        // Code 4 splits on suberrno: 3 selects the permission message, and any other value selects
        // the ID message.
        4 -> {
            if (e.suberrno == 3) {
                context.getString(R.string.error_verify_quickconnect_permission)
            } else {
                context.getString(R.string.error_verify_quickconnect_id)
            }
        }
        100 -> context.getString(R.string.error_verify_nas_quickconnect)
        30 -> context.getString(R.string.error_quickconnect_banned_by_realname)
        31 -> context.getString(R.string.error_quickconnect_cn_old_version)
        // Any errno not listed here, such as 7, falls to the default branch, which reuses the
        // code-100 text with [7] appended.
        19 -> context.getString(R.string.error_quickconnect_relay_service)
        else -> "${context.getString(R.string.error_verify_nas_quickconnect)} [${e.errno}]"
    }
}
