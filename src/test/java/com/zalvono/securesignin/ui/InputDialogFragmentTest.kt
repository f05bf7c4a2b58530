package com.zalvono.securesignin.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InputDialogFragmentTest {

    @Test
    fun okPassesTextOnlyWhenValidatorAccepts() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val activity = controller.setup().get()
        var entered: String? = null
        val dialog = InputDialogFragment(t = "Name", maxLength = 5, defaultInput = "", hint = "Acme").apply {
            setInputListener { entered = it }
            setValidator { it?.text?.isNotEmpty() == true }
        }
        dialog.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val ok = (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

        ok.performClick()
        assertNull(entered)
        assertTrue(dialog.dialog!!.isShowing)

        dialog.input.setText("abcdefgh")
        ok.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("abcde", entered)
        assertFalse(dialog.isAdded)
    }
}
