package com.zalvono.c2.auth.interceptors

import android.util.Base64
import com.zalvono.c2.auth.crypto.DefaultSignProvider
import com.zalvono.c2.auth.crypto.RawKeyPairProvider
import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import com.zalvono.c2.auth.models.InvalidDateStringInfo
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class C2AuthInterceptorsTest {
    private class Storage(override val token: String?) : C2AuthStorageProvider {
        override var invalidDateStringInfo: InvalidDateStringInfo? = null
    }

    /** Stands where the network would be: records each request and answers with [answer]. */
    private class Server(val answer: (Request, Int) -> Response) : Interceptor {
        val requests = mutableListOf<Request>()
        override fun intercept(chain: Interceptor.Chain): Response {
            requests += chain.request()
            return answer(chain.request(), requests.size)
        }
    }

    private fun reply(request: Request, code: Int, body: String = "{}", date: String? = null) = Response.Builder()
        .request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
        .apply { if (date != null) header("Date", date) }
        .body(body.toResponseBody("application/json".toMediaType())).build()

    @Test
    fun requestIsSignedOverPseudoHeadersAndHeadersWithTheDeviceKey() {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val server = Server { request, _ -> reply(request, 200) }
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(DefaultSignProvider(RawKeyPairProvider(keyPair)), Storage("tok-1")))
            .addInterceptor(server).build()
        client.newCall(
            Request.Builder().url("https://identity.eu.test.backend.example/identity/v1/register?x=1")
                .post("a=1".toRequestBody("application/x-www-form-urlencoded".toMediaType())).build()
        ).execute().close()

        val sent = server.requests.single()
        assertEquals("tok-1", sent.header("X-C2-Authorization"))
        val digest = MessageDigest.getInstance("SHA-256").digest("a=1".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(digest, sent.header("X-C2-Digest"))
        val names = sent.header("X-C2-Sign-Headers")!!.split(" ")
        assertEquals(listOf("(method)", "(host)", "(path)"), names.take(3))
        assertTrue(names.containsAll(listOf("X-C2-Date", "X-C2-Digest", "X-C2-Authorization")))
        val signed = listOf("POST", "identity.eu.test.backend.example", "/identity/v1/register?x=1") +
            names.drop(3).map { sent.header(it)!! }
        val verifier = Signature.getInstance("SHA256withRSA").apply {
            initVerify(keyPair.public)
            update(signed.joinToString(" ").toByteArray())
        }
        assertTrue(verifier.verify(Base64.decode(sent.header("X-C2-Signature"), Base64.NO_WRAP)))
    }

    @Test
    fun invalidDateStringIsRetriedOnceWithTheServersTimeVariable() {
        val invalid = """{"action":1000,"message":"invalid date string","data":{"val":"tv-9","exp":300}}"""
        val storage = Storage(null)
        val server = Server { request, n ->
            if (n == 1) reply(request, 403, invalid, "Thu, 17 Dec 2026 10:00:00 GMT") else reply(request, 200, date = "Thu, 17 Dec 2026 10:00:01 GMT")
        }
        val client = OkHttpClient.Builder().addInterceptor(InvalidDateStringInterceptor(storage)).addInterceptor(server).build()
        val response = client.newCall(Request.Builder().url("https://auth.eu.test.backend.example/api/v1/tokens").build()).execute()

        assertEquals(200, response.code)
        assertNull(server.requests[0].header("X-C2-Time-Var"))
        assertEquals("tv-9", server.requests[1].header("X-C2-Time-Var"))
        assertEquals("tv-9", storage.invalidDateStringInfo!!.timeVar)

        // A later request sends the stored variable at once; once a reply is dated past its expiry it is dropped.
        val late = Server { request, _ -> reply(request, 200, date = "Thu, 17 Dec 2026 10:05:01 GMT") }
        OkHttpClient.Builder().addInterceptor(InvalidDateStringInterceptor(storage)).addInterceptor(late).build()
            .newCall(Request.Builder().url("https://auth.eu.test.backend.example/api/v1/tokens").build()).execute().close()
        assertEquals("tv-9", late.requests.single().header("X-C2-Time-Var"))
        assertNull(storage.invalidDateStringInfo)

        // Another 403 is passed through untouched.
        val other = Server { request, _ -> reply(request, 403, """{"action":1,"message":"forbidden"}""") }
        val passed = OkHttpClient.Builder().addInterceptor(InvalidDateStringInterceptor(Storage(null))).addInterceptor(other).build()
            .newCall(Request.Builder().url("https://auth.eu.test.backend.example/api/v1/tokens").build()).execute()
        assertEquals(403, passed.code)
        assertEquals(1, other.requests.size)
    }
}
