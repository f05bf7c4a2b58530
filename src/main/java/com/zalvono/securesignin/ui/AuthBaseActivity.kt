/*
 * Base activity for sign-in screens that adds a helper for showing long toasts.
 */
package com.zalvono.securesignin.ui

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

abstract class AuthBaseActivity : AppCompatActivity() {
    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }
}
