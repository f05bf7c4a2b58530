/*
 * Opens a password-change web page in a browser tab from a transparent activity, then closes when
 * the user comes back. onCreate reads the link, a suspicious flag and an authenticator id from the
 * intent, launches the tab and sends a local BROADCAST_PASSWORD_CHANGED. A return through
 * onNewIntent saves the change time, broadcasts again and finishes. A return through onResume
 * after a pause cancels and finishes. Both exits reopen MainActivity for review when the flow is
 * suspicious.
 */
package com.zalvono.securesignin.ui.suspicioussignin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.sylibx.passcode.PassCodeObserver

import net.openid.appauth.browser.AnyBrowserMatcher
import net.openid.appauth.browser.BrowserSelector
import net.openid.appauth.browser.CustomTabManager

class ChangePasswordActivity : AuthBaseActivity() {

    private var ctm: CustomTabManager? = null
    /**
     * Set once the browser tab covers this activity, so the next onResume counts as the user
     * coming back.
     */
    private var isPaused = false
    private var isSuspicious = false
    private var authenticatorId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transparent)

        // Before TIRAMISU, the extras class loader must be set before the deprecated untyped call;
        // later releases use the typed overload.
        val linkUri: Uri? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent.setExtrasClassLoader(Uri::class.java.classLoader)
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(KEY_URI)
        } else {
            intent.getParcelableExtra(KEY_URI, Uri::class.java)
        }
        isSuspicious = intent.getBooleanExtra(KEY_IS_SUSPICIOUS, false)
        authenticatorId = intent.getStringExtra(KEY_AUTHENTICATOR_ID)
        linkUri?.let { launchWeb(it) }
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BROADCAST_PASSWORD_CHANGED))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        savePasswordChangedTime()
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BROADCAST_PASSWORD_CHANGED))
        triggerAppReview()
        finish()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        PassCodeObserver.getInstance().setSkipPassCode(true)
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            setResult(Activity.RESULT_CANCELED)
            triggerAppReview()
            finish()
        }
    }

    private fun triggerAppReview() {
        if (!isSuspicious) return
        Intent(this, MainActivity::class.java).apply {
            // Together these flags clear the existing task, this activity included, before
            // MainActivity starts.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("trigger_review_auth_id", authenticatorId)
            startActivity(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ctm?.dispose()
    }

    private fun savePasswordChangedTime() {
        // If no entry matches authenticatorId, nothing is updated or saved.
        val authIndex = AuthRepository.dataOrEmpty.find { it.authenticatorId == authenticatorId }
        authIndex?.apply {
            // Stored in whole seconds and truncated, so 5999 ms becomes 5.
            passwordChangedTime = System.currentTimeMillis().div(1000)
            AuthRepository.updateData(this)
            AuthRepository.saveData(this@ChangePasswordActivity)
        }
    }

    private fun launchWeb(link: Uri) {
        ctm = CustomTabManager(this).also {
            // If no browser is found, or it does not use custom tabs, nothing is bound, but the
            // link is still launched.
            BrowserSelector.select(this, AnyBrowserMatcher.INSTANCE)?.let { descriptor ->
                if (descriptor.useCustomTab) it.bind(descriptor.packageName)
            }
            it.createTabBuilder(link).build().launchUrl(this, link)
        }
    }

    companion object {
        const val BROADCAST_PASSWORD_CHANGED = "pwchanged"
        const val KEY_IS_SUSPICIOUS = "is_suspicious"
        const val KEY_URI = "uri"
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
    }
}
