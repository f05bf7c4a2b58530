/*
 * Parses the query string of a scanned account code into fields and rejects malformed or
 * unsupported codes by throwing. Parsing runs once from init, so constructing the object either
 * yields filled fields or throws. Service, version, URL, account, ID and code are required for
 * every code. A non-empty tenant then switches to the C2 branch, which also requires a reset value
 * and a URL whose host C2Host recognises, and returns without setting verifier, rs or result.
 * Other codes must carry a verifier and remote secret, and only they get a LoginData result.
 */
package com.zalvono.securesignin.capture

import android.net.Uri
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.AddressUtil
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class AccountCodeParser(uriString: String?) : CodeParser() {
    var result: LoginData? = null
    var service = ""
    var version = ""
    var url = ""
    var account = ""
    var id = ""
    var code = ""
    var verifier = ""
    var rs = ""
    var c2Tenant = ""
    var c2Reset = ""

    init {
        // The raw string is appended after a fixed scheme and host so Uri can split it into query
        // parameters; a null input becomes the text null and then fails as Missing Service.
        val uri = Uri.parse("auth://syno?$uriString")
        parse(uri)
    }

    override fun parse(uri: Uri) {
        service = uri.getQueryParameter(PARAM_SERVICE)
            ?: throw InvalidCodeException("Missing Service", CodeError.INVALID_FORMAT)
        val authService =
            AuthService.from(service) ?: throw ServiceNotSupportedException(service)

        version = uri.getQueryParameter(PARAM_VERSION)
            ?: throw InvalidCodeException("Missing version", CodeError.INVALID_FORMAT)
        // Version is checked before the remaining fields, so an out-of-range version is reported
        // even when other parameters are missing.
        checkVersion(version, authService)

        url = uri.getQueryParameter(PARAM_URL)
            ?: throw InvalidCodeException("Missing URL", CodeError.INVALID_FORMAT)

        account = uri.getQueryParameter(PARAM_ACCOUNT)
            ?: throw InvalidCodeException("Missing Account", CodeError.INVALID_FORMAT)

        id = uri.getQueryParameter(PARAM_ID)
            ?: throw InvalidCodeException("Missing ID", CodeError.INVALID_FORMAT)

        code = uri.getQueryParameter(PARAM_CODE)
            ?: throw InvalidCodeException("Missing code", CodeError.INVALID_FORMAT)

        val tenant = uri.getQueryParameter(PARAM_C2_TENANT)
        // An empty t parameter is treated like an absent one and falls through to the non-C2 path.
        if (!tenant.isNullOrEmpty()) {
            c2Tenant = tenant
            c2Reset = uri.getQueryParameter(PARAM_C2_RESET)
                ?: throw InvalidCodeException("Missing tenant", CodeError.INVALID_FORMAT)
            if (!AddressUtil.isValidAddress(url)) {
                throw InvalidCodeException("Invalid address", CodeError.INVALID_FORMAT)
            }

            val httpUrl = url.toHttpUrlOrNull()
            if (httpUrl != null) {
                // Any exception from the host lookup is ignored and ends at the Invalid address
                // throw below, as do an unparsable URL and an unknown host.
                try {
                    val host =
                        C2Host.fromKnownHostname(C2ConnectionManager.removeIdentity(httpUrl))
                    if (host != null) {
                        return
                    }
                } catch (e: Exception) {
                }
            }
            throw InvalidCodeException("Invalid address", CodeError.INVALID_FORMAT)
        }

        verifier = uri.getQueryParameter(PARAM_VERIFIER)
            ?: throw InvalidCodeException("Missing verifier", CodeError.INVALID_FORMAT)

        rs = uri.getQueryParameter(PARAM_REMOTE_SECRET)
            ?: throw InvalidCodeException("Missing remote secret", CodeError.INVALID_FORMAT)
        // The address is unified before being stored in the result, while the url field keeps the
        // scanned form.
        result = LoginData(AddressUtil.unifyAddress(url), account, true)
    }

    /**
     * Compares the raw service string, independent of whether the tenant branch ran.
     */
    val isC2Identity get() = service == "c2"

    class ServiceNotSupportedException(service: String) :
        IllegalArgumentException("$service not supported")

    class NeedUpdateDSMException(msg: String = "DSM needs update") :
        IllegalArgumentException(msg)

    class NeedUpdateAppForDSMException(msg: String = "App needs update for DSM") :
        IllegalArgumentException(msg)

    class NeedUpdateAppForSAException(msg: String = "App needs update for Synology Account") :
        IllegalArgumentException(msg)

    class NeedUpdateAppForC2Exception(msg: String = "App needs update for C2 Identity") :
        IllegalArgumentException(msg)

    companion object {
        private const val PARAM_SERVICE = "s"
        private const val PARAM_VERSION = "v"
        private const val PARAM_URL = "u"
        private const val PARAM_ACCOUNT = "a"
        private const val PARAM_ID = "id"
        private const val PARAM_CODE = "c"
        private const val PARAM_VERIFIER = "vf"
        private const val PARAM_REMOTE_SECRET = "rs"
        private const val PARAM_C2_TENANT = "t"
        private const val PARAM_C2_RESET = "r"
        private const val QR_CODE_MIN_VERSION = 2
        private const val QR_CODE_MAX_VERSION = 4

        private fun checkVersion(version: String?, authService: AuthService) {
            if (version == null) {
                throw InvalidCodeException("No version", CodeError.INVALID_FORMAT)
            }
            // The accepted range is 2 to 4 inclusive; for example "1" throws
            // NeedUpdateDSMException, "5" with AuthService.C2 throws NeedUpdateAppForC2Exception,
            // and "v2" fails toInt and becomes Invalid version.
            val versionInt: Int = try {
                version.toInt()
            } catch (e: Exception) {
                throw InvalidCodeException("Invalid version", CodeError.INVALID_FORMAT)
            }
            if (versionInt < QR_CODE_MIN_VERSION) {
                throw NeedUpdateDSMException()
            }
            if (versionInt > QR_CODE_MAX_VERSION) {
                when (authService) {
                    AuthService.SA -> throw NeedUpdateAppForSAException()
                    AuthService.C2 -> throw NeedUpdateAppForC2Exception()
                    else -> throw NeedUpdateAppForDSMException()
                }
            }
        }
    }
}
