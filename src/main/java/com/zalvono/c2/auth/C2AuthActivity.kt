/*
 * Runs the browser step of a login. The companion `launchUrl` starts this activity with the URL in
 * an extra. On resume, that URL opens once in a Custom Tab pinned to `LoginHelper.browser`, and
 * any failure becomes a `Failure` result. Later, an intent without the extra, such as one
 * delivered through `onNewIntent`, goes to `LoginHelper.handleAuthIntent`, and the activity closes
 * once `C2Auth.loginResult` leaves `Unknown`. If the activity resumes with no intent, it reports
 * `Cancelled`.
 */
package com.zalvono.c2.auth

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.Observer
import com.zalvono.c2.auth.login.C2AuthLoginResult
import com.zalvono.c2.auth.login.LoginHelper

@Suppress("unused")
class C2AuthActivity : AppCompatActivity() {
    override fun onResume() {
        super.onResume()
        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // `handleIntent` reads `intent` in `onResume`, which runs after this. Without `setIntent`,
        // it would still see the old intent, which was cleared to null.
        setIntent(intent)
    }

    override fun onBackPressed() {
        // Back presses are ignored.
    }

    private fun handleIntent() {
        val intent = intent
        // Null means the launch URL was already consumed and no new intent arrived. For example,
        // the user returns from the Custom Tab without a redirect, and this counts as
        // cancellation.
        if (intent == null) {
            C2Auth.loginResultDispatcher.emit(C2AuthLoginResult.Cancelled)
            finish()
            return
        }

        val launchUrl = intent.getStringExtra(EXTRA_LAUNCH_URL)

        if (launchUrl != null) {
            // Clear the intent so the URL is launched only once
            setIntent(null)
            try {
                launchUrl(launchUrl)
            } catch (e: Throwable) {
                C2Auth.loginResultDispatcher.emit(C2AuthLoginResult.Failure(null, e))
                finish()
            }
        } else {
            LoginHelper.handleAuthIntent(intent)
            // Observing with `this` ties the observer to the activity lifecycle. A non-`Unknown`
            // value already held is delivered on start, so the activity can finish at once.
            C2Auth.loginResult.observe(this, Observer {
                if (it != C2AuthLoginResult.Unknown) {
                    finish()
                }
            })
        }
    }

    private fun launchUrl(launchUrl: String) {
        // A null browser throws here. The catch in `handleIntent` turns that into a `Failure`
        // result.
        val descriptor = LoginHelper.browser ?: throw ActivityNotFoundException("No browser matched")

        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
            .build()
        customTabsIntent.intent.setPackage(descriptor.packageName)
        customTabsIntent.launchUrl(this, Uri.parse(launchUrl))
    }

    companion object {
        private const val EXTRA_LAUNCH_URL = "auth_activity_launch_url"

        /**
         * Launches the [C2AuthActivity], which opens the provided [url] in a Custom Tab.
         */
        fun launchUrl(
            context: Context,
            url: String
        ) {
            // `FLAG_ACTIVITY_NEW_TASK` lets callers pass a non-Activity context, such as the
            // `Application`.
            context.startActivity(
                Intent(context, C2AuthActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .apply { putExtra(EXTRA_LAUNCH_URL, url) }
            )
        }
    }
}
