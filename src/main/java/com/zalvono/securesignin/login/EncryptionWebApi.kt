/*
 * Fetches cipher data from the server's SYNO.API.Encryption endpoint and uses it to encrypt form
 * parameters. getEncryptionDataAsync builds a Retrofit service from the ConnectionManager and
 * posts to the path registered for that API. The resulting CipherDataVo is then passed, with the
 * local clock, to encryptWithCipherData, which configures a CgiEncryption and returns the
 * encrypted parameter list.
 */
package com.zalvono.securesignin.login

import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.webapi.ConnectionManager
import com.zalvono.securesignin.webapi.vo.BaseVo
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair
import com.zalvono.sylib.syhttp3.util.CgiEncryption
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * A helper for fetching cipher data and encrypting web API parameters with it.
 */
object EncryptionWebApi {

    class CipherDataVo {
        @SerializedName("public_key")
        val publicKey: String? = null

        @SerializedName("cipherkey")
        val cipherKey: String? = null

        @SerializedName("ciphertoken")
        val cipherToken: String? = null

        @SerializedName("server_time")
        val serverTime: Int = 0
    }

    /**
     * Defaults fill in the api, method and version fields, so callers supply only the path.
     */
    private interface EncryptionServices {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getEncryptionDataAsync(
            @Path("path") path: String,
            @Field("api") api: String = "SYNO.API.Encryption",
            @Field("method") method: String = "getinfo",
            @Field("version") version: Int = 1): Deferred<BaseVo<CipherDataVo>>
    }

    fun getEncryptionDataAsync(connectionManager: ConnectionManager): Deferred<BaseVo<CipherDataVo>> {
        val services = connectionManager.createApiService(EncryptionServices::class.java)
        // The path is looked up by API name in the connection's web API info rather than being
        // fixed.
        val path = connectionManager.webApiInfo["SYNO.API.Encryption"].path
        return services.getEncryptionDataAsync(path)
    }

    fun encryptWithCipherData(params: List<BasicKeyValuePair>, cipherData: EncryptionWebApi.CipherDataVo, currentTime: Long): List<BasicKeyValuePair> {
        val encryption = CgiEncryption()
        with(encryption) {
            setPublicKeyFromB64PKCS(cipherData.publicKey)
            setCipherText(cipherData.cipherKey)
            setCipherToken(cipherData.cipherToken)
            // The time bias is server time minus local time; for example, serverTime 1000 with
            // currentTime 990 gives a bias of 10.
            setTimeBias((cipherData.serverTime - currentTime).toInt())
        }
        // Adding the bias back gives the server's clock, 990 + 10 = 1000, narrowed to Int.
        val encrypted = encryption.encryptFromParamList(params, (currentTime + encryption.timeBias).toInt())
        // When encryption yields an equal list, the caller gets back the original list instance.
        return if (params == encrypted) params else encrypted
    }
}
