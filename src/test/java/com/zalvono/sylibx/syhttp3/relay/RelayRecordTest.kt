package com.zalvono.sylibx.syhttp3.relay

import android.content.Context
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.relay.RelayDirectoryServer
import com.zalvono.stubs.relay.RelayDirectoryServer.Candidate
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import java.net.ServerSocket
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RelayRecordTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val directory = RelayDirectoryServer(freePort())
    private val nas = NasServer(freePort(), quickConnectId = "mynas")
    private val otherNas = NasServer(freePort(), "nas2.example.test", quickConnectId = "othernas")

    private fun freePort() = ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        SyHttpClient.setUseHolePunch(context, false)
        RelayUtil.getAllRelayRecords().keys.forEach { RelayUtil.clearRelayRecord(it) }
        RelayUtil.addRelayInfo(context.packageName, "https", arrayOf("secure_signin"), arrayOf("/webman/pingpong.cgi?quickconnect=true"), "personal")
        RelayManager.instance.directoryUrl = "http://relay.example.test:${directory.port}/".toHttpUrl()
        directory.start()
        nas.start()
        otherNas.start()
    }

    @After
    fun tearDown() {
        directory.close()
        nas.close()
        otherNas.close()
    }

    @Test
    fun quickConnectIdIsOneLabelStartingWithALetter() {
        assertTrue(RelayUtil.isQuickConnectId("my-nas2"))
        assertFalse(RelayUtil.isQuickConnectId("nas.example.test"))
        assertFalse(RelayUtil.isQuickConnectId("10.0.0.1"))
        assertFalse(RelayUtil.isQuickConnectId("2nas"))
    }

    @Test
    fun recordsAreKeyedByIdInAnyCaseAndStored() {
        RelayUtil.newRelayRecord("MyNas", true)
        val key = RelayRecordKey.getInstance("mynas", true)
        assertEquals("mynas", RelayUtil.getRelayRecord(key)!!.serverId)
        assertNull(RelayUtil.getRelayRecord(key)!!.realURL)
        assertNull(RelayUtil.getRelayRecord(RelayRecordKey.getInstance("mynas", false)))
        assertTrue(context.getSharedPreferences("sylibx_relay_records", Context.MODE_PRIVATE).contains(key.toString()))

        RelayUtil.clearRelayRecord(key)
        assertNull(RelayUtil.getRelayRecord(key))
        assertFalse(context.getSharedPreferences("sylibx_relay_records", Context.MODE_PRIVATE).contains(key.toString()))
    }

    @Test
    fun unknownIdFailsWithTheDirectoryErrorNumbers() {
        val e = assertThrows(RelayException::class.java) { RelayManager.instance.fetchRealURL(RelayRecordKey.getInstance("nobody", true)) }
        assertEquals(4, e.errno)
        assertEquals(2, e.suberrno)
    }

    @Test
    fun holePunchWhenDisabledAndOtherServersAreSkipped() {
        directory.register(
            "mynas",
            Candidate("punch", "nas.example.test", nas.port),
            Candidate("direct", "nas2.example.test", otherNas.port),
            Candidate("relay", "nas.example.test", nas.port)
        )
        val record = RelayManager.instance.fetchRealURL(RelayRecordKey.getInstance("mynas", true))!!
        assertEquals(RelayRecord.CONNECTIVITY_RELAY, record.connectivity)
        assertEquals(record, RelayUtil.getRelayRecord(RelayRecordKey.getInstance("mynas", true)))

        directory.register("othernas", Candidate("direct", "nas.example.test", nas.port))
        assertEquals(100, assertThrows(RelayException::class.java) { RelayManager.instance.fetchRealURL(RelayRecordKey.getInstance("othernas", true)) }.errno)
    }
}
