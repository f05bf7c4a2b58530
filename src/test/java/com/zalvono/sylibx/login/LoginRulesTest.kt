package com.zalvono.sylibx.login

import android.content.Context
import com.southernstorm.noise.protocol.DHState
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.sylibx.login.codeauth.CodeAuthConfig
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.webapi.ConnectionManager
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun addressChecksAndTheUrlsTriedInOrder() {
        assertEquals("nas.example.com:5001/path", AddressUtil.unifyAddress(" HTTPS://nas.example.com:5001/path/ "))
        assertTrue(AddressUtil.isValidAddress("https://nas.example.com"))
        assertFalse(AddressUtil.isValidAddress("nas example"))
        assertTrue(AddressUtil.isPrivateIp("192.168.1.2"))
        assertTrue(AddressUtil.isPrivateIp("127.0.0.1"))
        assertFalse(AddressUtil.isPrivateIp("8.8.8.8"))
        assertFalse(AddressUtil.isPrivateIp("192.168.1.2:5001"))

        assertEquals(
            listOf("https://nas.example.com:5001", "https://nas.example.com:443"),
            SynoLoginUtil.getPossibleUrlList(context, "nas.example.com", true).map { "${it.protocol}://${it.host}:${it.port}" }
        )
        assertEquals(1, SynoLoginUtil.getPossibleUrlList(context, "nas.example.com:7001", true).size)
    }

    @Test
    fun codeExchangeFailsWhenTheRedirectsKeyIsNotTheServers() {
        val port = ServerSocket(0).use { it.localPort }
        NasServer(port).start().use { nas ->
            val accounts = NasAccounts(nas).apply { addUser("bob", "pw") }
            val address = "nas.example.test:$port"
            CertificateStorageManager.init(context)
            CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
            val url = "https://$address/".toHttpUrl()
            val verifier = "verifier-0123456789-0123456789-0123456789-abc"
            val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
            val code = accounts.issueCode("bob", challenge)
            val otherKey = Base64.getUrlEncoder().withoutPadding().encodeToString(DHState().apply { generateKeyPair() }.publicKey)
            val conn = ConnectionManager(context, url, "bob", address)
            val config = CodeAuthConfig(address, url, url, "secure_signin", "", "secure_signin", "bob", "")
            val error = runCatching { runBlocking { conn.queryAllAsync(); CodeAuthHelper(context, config, verifier).codeAuth(conn, code, otherKey) } }.exceptionOrNull()
            assertTrue("$error", error != null)
        }
    }
}
