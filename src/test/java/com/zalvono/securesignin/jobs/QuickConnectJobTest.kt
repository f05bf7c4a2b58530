package com.zalvono.securesignin.jobs

import android.content.Context
import android.content.Intent
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.relay.RelayDirectoryServer
import com.zalvono.stubs.relay.RelayDirectoryServer.Candidate
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.RelayManager
import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.RelayService
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job A9: a QuickConnect id resolves through the relay to the NAS; when it later resolves to another
 * host, the account's cookies move there (as ConnectivityService does, through AppConnectionManager).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QuickConnectJobTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val directory = RelayDirectoryServer(freePort()).start()
    private val nas = NasServer(freePort(), "nas.example.test", "mynas").start()
    private val movedNas = NasServer(freePort(), "nas2.example.test", "mynas").start()

    private fun freePort() = ServerSocket(0).use { it.localPort }

    /** Moves the cookies the way ConnectivityService.onUpdateRelayRecord does for an account. */
    private class MovingRelayService(val conn: AppConnectionManager) : RelayService() {
        var changed: Pair<RelayRecord, RelayRecord>? = null

        override fun onConnectivityChanged(recordKey: RelayRecordKey, oldRecord: RelayRecord, newRecord: RelayRecord) {
            changed = oldRecord to newRecord
            conn.cloneCookieByUri(oldRecord.realURL!!.toURI(), newRecord.realURL!!.toURI())
            conn.removeCookieExcept(newRecord.realURL!!.toURI())
        }

        fun runWork() = onHandleWork(Intent())
    }

    @After
    fun tearDown() {
        directory.close()
        nas.close()
        movedNas.close()
    }

    @Test
    fun quickConnectIdReachesTheNasAndCookiesFollowAMove() {
        SyHttpClient.setUseHolePunch(context, true)
        RelayUtil.getAllRelayRecords().keys.forEach { RelayUtil.clearRelayRecord(it) }
        RelayUtil.addRelayInfo(context.packageName, "https", arrayOf("secure_signin"), arrayOf("/webman/pingpong.cgi?quickconnect=true"), "personal")
        RelayManager.instance.directoryUrl = "http://relay.example.test:${directory.port}/".toHttpUrl()
        directory.register("mynas", Candidate("direct", "nas.example.test", nas.port))
        CertificateStorageManager.init(context)
        CertificateStorageManager.trust(CertificateItem("mynas", nas.certificate.certificate))

        val conn = AppConnectionManager(context, "https://mynas/".toHttpUrl(), "admin", "mynas")
        val apis = runBlocking { conn.queryAllAsync() }
        assertEquals("query.cgi", apis.getValue("SYNO.API.Info").path)
        val key = RelayRecordKey.getInstance("mynas", true)
        assertEquals("nas.example.test", RelayUtil.getRelayRecord(key)!!.realURL!!.host)

        val oldUrl = "https://nas.example.test:${nas.port}/".toHttpUrl()
        conn.cookieJar.saveFromResponse(oldUrl, listOf(Cookie.parse(oldUrl, "id=session1; Max-Age=3600")!!))

        directory.register("mynas", Candidate("direct", "nas2.example.test", movedNas.port))
        val service = MovingRelayService(conn)
        service.runWork()

        assertEquals("nas2.example.test", service.changed!!.second.realURL!!.host)
        assertEquals("nas2.example.test", RelayUtil.getRelayRecord(key)!!.realURL!!.host)
        val reopened = AppConnectionManager(context, "https://mynas/".toHttpUrl(), "admin", "mynas").cookieJar
        assertEquals(listOf("session1"), reopened.loadForRequest("https://nas2.example.test:${movedNas.port}/".toHttpUrl()).map { it.value })
        assertTrue(reopened.loadForRequest(oldUrl).isEmpty())
    }
}
