/*
 * Wraps one web API, named by API_NAME, in three calls (get, approve and deny) that are each sent
 * as a form-encoded POST through Retrofit. Each public function builds a Services proxy from the
 * given ConnectionManager and resolves the URL path with getPath for the same API name. The get
 * call sets its version through getMaxSupportedVersion, while approve and deny rely on the
 * interface default of 1. Approve and deny forward the caller's header, payload and signature
 * strings unchanged. HeaderVo and PayloadVo only define JSON key names and defaults.
 */
package com.zalvono.securesignin.auth

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.ConnectionManagerExt.getMaxSupportedVersion
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import kotlinx.parcelize.Parcelize
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object SignInVerdictWebApi {
    class HeaderVo {
        /**
         * HeaderVo has a no-arg constructor, so this default holds unless it is overwritten.
         */
        @SerializedName("alg") var alg: String = "Ed25519"
    }

    /**
     * Gson leaves out null fields by default, so verify_number is left out when verifyNumber is
     * null.
     */
    class PayloadVo(
        @SerializedName("request_id") var requestId: String,
        @SerializedName("authenticator_id") var authenticatorId: String,
        @SerializedName("verify_number") var verifyNumber: Int? = null
    )

    private const val API_METHOD_APPROVE = "approve"
    private const val API_METHOD_DENY = "deny"
    private const val API_METHOD_GET = "get"
    private const val API_NAME = "SYNO.SecureSignIn.Authenticator.Verdict"

    /**
     * Response body for the get call, which declares both the snake_case and camelCase key sets.
     * The private fields hold whichever keys the server sent, and the public getters below merge
     * them.
     */
    @Parcelize
    data class SignInRequestVo(
        val application: String? = null,
        val coordinate: Coordinate? = null,
        val device: String? = null,
        val ip: String? = null,
        @SerializedName("is_unknown_device") val isIsUnknownDevice: Boolean = false,
        @SerializedName("request_id") private val dsmRequest: String? = null,
        val timestamp: Long = 0,
        @SerializedName("verify_numbers") private val dsmVerifyNumbers: List<Int>? = null,
        val type: String? = null,
        @SerializedName("requestId") private val c2RequestId: String? = null,
        @SerializedName("verifyNumbers") private val c2VerifyNumbers: List<Int>? = null
    ) : Parcelable {
        @Parcelize
        data class Coordinate(
            val latitude: Double = 0.0,
            val longitude: Double = 0.0
        ) : Parcelable

        // DSM and C2 send the same data under different keys; prefer the DSM one
        val requestId: String?
            get() = dsmRequest ?: c2RequestId

        /**
         * Only null falls through, so an empty DSM list still wins over a filled C2 list; for
         * example, [] and [12, 34] yield [].
         */
        val verifyNumbers: List<Int>?
            get() = dsmVerifyNumbers ?: c2VerifyNumbers

        /**
         * True only when neither request id key was present; the other fields are not checked.
         */
        val isEmpty: Boolean
            get() = dsmRequest == null && c2RequestId == null
        /**
         * The comparison is case-sensitive, so "AMFA" gives false, as does a null type.
         */
        val isAmfa: Boolean
            get() = type?.equals("amfa") ?: false
    }

    /**
     * The version comes from getMaxSupportedVersion with 2 as its argument, while approve and deny
     * always post version 1.
     */
    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<SignInRequestVo>> = with(connectionManager) {
        createApiService(Services::class.java).getAsync(
            path = getPath(API_NAME),
            version = getMaxSupportedVersion(API_NAME, 2)
        )
    }

    /**
     * No signing or encoding happens here; the three strings go into the form fields exactly as
     * passed.
     */
    fun approveAsync(
        connectionManager: ConnectionManager,
        header: String,
        payload: String,
        signature: String
    ): Deferred<BaseVo<Void>> = with(connectionManager) {
        createApiService(Services::class.java).approveAsync(
            path = getPath(API_NAME),
            header = header,
            payload = payload,
            signature = signature
        )
    }

    fun denyAsync(
        connectionManager: ConnectionManager,
        header: String,
        payload: String,
        signature: String
    ): Deferred<BaseVo<Void>> = with(connectionManager) {
        createApiService(Services::class.java).denyAsync(
            path = getPath(API_NAME),
            header = header,
            payload = payload,
            signature = signature
        )
    }

    /**
     * Every call posts to webapi/{path}, and the defaults fill in api and method, so the wrappers
     * only pass the path and the changing data.
     */
    interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int
        ): Deferred<BaseVo<SignInRequestVo>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun approveAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_APPROVE,
            @Field("version") version: Int = 1,
            @Field("header") header: String,
            @Field("payload") payload: String,
            @Field("signature") signature: String
        ): Deferred<BaseVo<Void>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun denyAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_DENY,
            @Field("version") version: Int = 1,
            @Field("header") header: String,
            @Field("payload") payload: String,
            @Field("signature") signature: String
        ): Deferred<BaseVo<Void>>
    }
}
