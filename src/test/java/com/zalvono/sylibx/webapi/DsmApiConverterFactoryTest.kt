package com.zalvono.sylibx.webapi

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.DsmApiConverterFactory
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.webapi.retrofitConverter.Param
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The form a web API request is sent in, and how its reply is read. */
class DsmApiConverterFactoryTest {

    private var sentBody = ""

    private val service: TestService = Retrofit.Builder()
        .baseUrl("https://nas.example.test/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            sentBody = Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("""{"success":false,"error":{"code":119}}""".toResponseBody("application/json".toMediaType()))
                .build()
        }.build())
        .addConverterFactory(DsmApiConverterFactory.create())
        .build()
        .create(TestService::class.java)

    class Request(
        @Param @SerializedName("authenticator_id") val id: String?,
        @Param val count: Int,
        @NoDoubleQuoteParam val query: String,
        @Param val missing: String? = null
    ) {
        @ApiName val api = "SYNO.Test"
        @Method val method = "get"
        @Version val version = 2
    }

    interface TestService {
        @FormUrlEncoded
        @POST("webapi/entry.cgi")
        fun fields(@Field("api") api: String, @Field("method") method: String, @Field("version") version: Int, @Field("name") name: String): Call<BaseVo<Any>>

        @POST("webapi/entry.cgi")
        fun body(@Body request: Request): Call<BaseVo<Any>>
    }

    @Test
    fun fieldStringsAreQuotedButApiAndMethod() {
        val vo = service.fields("SYNO.Test", "get", 1, "abc").execute().body()!!
        assertEquals("api=SYNO.Test&method=get&version=1&name=%22abc%22", sentBody)
        assertEquals(false, vo.success)
        assertEquals(119, vo.error!!.code)
        assertNull(vo.dataOrNull)
    }

    @Test
    fun bodyStartsWithApiMethodVersionQuotesParamsAndSkipsNulls() {
        service.body(Request("abc", 3, "all")).execute()
        val fields = sentBody.split("&")
        assertEquals(listOf("api=SYNO.Test", "method=get", "version=2"), fields.take(3))
        assertEquals(setOf("authenticator_id=%22abc%22", "count=3", "query=all"), fields.drop(3).toSet())
    }
}
