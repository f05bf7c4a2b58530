package com.zalvono.securesignin

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.zalvono.securesignin.auth.SignInRequestService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalvono.securesignin.ui.otp.OtpFragment
import com.zalvono.stubs.nas.NasServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The program's start under Robolectric, its host: App.onCreate from the manifest, then MainActivity, with
 * the NAS stand-in running and SignInRequestService bound the way the system would bind it. It saves a
 * screenshot to target/screenshots/start.png and prints the texts on the screen. It checks job S1 too: the
 * accounts tab first, the OTP tab beside it, and the main menu.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        NasServer(0).start().use {
            val app = RuntimeEnvironment.getApplication()
            // What the skipped first-install migration leaves: backup turned off.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_status", "TURNED_OFF").commit()
            val service = Robolectric.setupService(SignInRequestService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, SignInRequestService::class.java), service.onBind(Intent())
            )
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
            texts(root).forEach { println("text: $it") }

            // S1: the accounts tab first, the OTP tab beside it, and the main menu.
            val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)!!
            assertEquals(R.id.navigation_auth, navView.selectedItemId)
            navView.selectedItemId = R.id.navigation_otp
            ShadowLooper.idleMainLooper()
            val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            assertTrue(host.childFragmentManager.primaryNavigationFragment is OtpFragment)
            val menu = shadowOf(activity).optionsMenu
            listOf(R.id.refresh, R.id.add, R.id.settings).forEach { assertNotNull(menu.findItem(it)) }
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
