package com.zalvono.securesignin.jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.stubs.nas.NasServer
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.R
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateUntrustedException
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Job A10: a NAS with a self-signed certificate raises the trust prompt; trusting stores the
 * certificate and the call goes through; the certificate screen lists it and removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CertificateTrustJobTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()

    @After
    fun tearDown() = nas.close()

    @Test
    fun untrustedCertificateIsPromptedTrustedListedAndRemoved() {
        CertificateStorageManager.init(context)
        CertificateStorageManager.getTrustedCertificateItems().forEach { CertificateStorageManager.remove(it) }
        val conn = AppConnectionManager(context, "https://nas.example.test:${nas.port}/".toHttpUrl(), "admin", "nas.example.test")
        val error = runCatching { runBlocking { conn.queryAllAsync() } }.exceptionOrNull()
        assertTrue("$error", error is CertificateUntrustedException)

        var trusted = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CertificateUtil.handleCertificateError(error as Exception, activity, object : AbstractCertificateUtil.CallBack {
            override fun trust() {
                trusted = true
            }

            override fun unTrust() = Unit
        }, CertificationManagerActivity::class.java)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(trusted)
        assertTrue(runBlocking { conn.queryAllAsync() }.containsKey("SYNO.API.Info"))

        val screen = Robolectric.buildActivity(CertificationManagerActivity::class.java).setup().get()
        val inUse = screen.findViewById<RecyclerView>(R.id.using_certificates)!!
        assertEquals(1, inUse.adapter!!.itemCount)
        inUse.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        inUse.layout(0, 0, 1000, 1000)
        inUse.getChildAt(0).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(CertificateStorageManager.getTrustedCertificateItems().isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_view)!!.visibility)
    }
}
