/*
 * Wraps the three methods of one form-encoded web API that fetch a pending sign-in request and
 * approve or deny it. Each public function builds a Retrofit service from the given
 * ConnectionManager, passes the path that manager resolves for API_NAME, and returns a Deferred
 * the caller must await. getAsync yields a SignInRequestVo parsed from the response data.
 * approveAsync and denyAsync send header, payload and signature strings built by the caller and
 * expect no data back. HeaderVo and PayloadVo are serializable shapes that use the wire names of a
 * header and a payload.
 */
package com.zalvono.sylibx.login.amfa

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import kotlinx.parcelize.Parcelize
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object SignInVerdictWebApi {
    private const val API_NAME = "SYNO.SecureSignIn.Authenticator.Verdict"

    private const val API_METHOD_GET = "get"
    private const val API_METHOD_APPROVE = "approve"
    private const val API_METHOD_DENY = "deny"

    private const val TYPE_AMFA = "amfa"

    /**
     * Asks for the highest version the server advertises but clamps it to 1..2, so an advertised 3
     * becomes 2 and 0 becomes 1.
     */
    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<SignInRequestVo>> =
        connectionManager.createApiService(Services::class.java).getAsync(
            connectionManager.getPath(API_NAME),
            version = connectionManager.getApi(API_NAME).maxVersion.coerceIn(1, 2)
        )

    /**
     * No version is passed here or in denyAsync, so both always send the interface default of 1;
     * the three signed strings are sent exactly as given.
     */
    fun approveAsync(
        connectionManager: ConnectionManager,
        header: String,
        payload: String,
        signature: String
    ): Deferred<BaseVo<Void>> =
        connectionManager.createApiService(Services::class.java).approveAsync(
            connectionManager.getPath(API_NAME),
            header = header,
            payload = payload,
            signature = signature
        )

    fun denyAsync(
        connectionManager: ConnectionManager,
        header: String,
        payload: String,
        signature: String
    ): Deferred<BaseVo<Void>> =
        connectionManager.createApiService(Services::class.java).denyAsync(
            connectionManager.getPath(API_NAME),
            header = header,
            payload = payload,
            signature = signature
        )

    @Parcelize
    data class SignInRequestVo(
        val application: String? = null,
        val coordinate: Coordinate? = null,
        val device: String? = null,
        val ip: String? = null,
        @SerializedName("is_unknown_device")
        val isIsUnknownDevice: Boolean = false,
        @SerializedName("request_id")
        val requestId: String? = null,
        val timestamp: Long = 0L,
        @SerializedName("verify_numbers")
        val verifyNumbers: List<Int>? = null
    ) : Parcelable {
        // A default-built instance, or a response without request_id, counts as empty even if its
        // other fields are set.
        val isEmpty: Boolean
            get() = requestId == null

        @Parcelize
        data class Coordinate(
            val latitude: Double = 0.0,
            val longitude: Double = 0.0
        ) : Parcelable
    }

    /**
     * Defaults fill api, method, version and type, so callers supply only the path and, for
     * approve and deny, the three signed fields; getAsync alone also sends type=amfa.
     */
    interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path")
            path: String,
            @Field("api")
            api: String = API_NAME,
            @Field("method")
            method: String = API_METHOD_GET,
            @Field("version")
            version: Int = 1,
            @Field("type")
            type: String = TYPE_AMFA
        ): Deferred<BaseVo<SignInRequestVo>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun approveAsync(
            @Path("path")
            path: String,
            @Field("api")
            api: String = API_NAME,
            @Field("method")
            method: String = API_METHOD_APPROVE,
            @Field("version")
            version: Int = 1,
            @Field("header")
            header: String,
            @Field("payload")
            payload: String,
            @Field("signature")
            signature: String
        ): Deferred<BaseVo<Void>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun denyAsync(
            @Path("path")
            path: String,
            @Field("api")
            api: String = API_NAME,
            @Field("method")
            method: String = API_METHOD_DENY,
            @Field("version")
            version: Int = 1,
            @Field("header")
            header: String,
            @Field("payload")
            payload: String,
            @Field("signature")
            signature: String
        ): Deferred<BaseVo<Void>>
    }

    class HeaderVo {
        /**
         * Holds "Ed25519" unless changed after construction; when serialized, the value goes under
         * "alg".
         */
        @SerializedName("alg")
        var alg: String = "Ed25519"
    }

    /**
     * verifyNumber is optional, and with Gson's default settings a null value is left out of the
     * serialized JSON.
     */
    class PayloadVo(
        @SerializedName("request_id")
        var requestId: String,
        @SerializedName("authenticator_id")
        var authenticatorId: String,
        @SerializedName("verify_number")
        var verifyNumber: Int? = null
    )
}
