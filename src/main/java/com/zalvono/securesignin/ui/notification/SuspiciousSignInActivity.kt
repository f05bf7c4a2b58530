/*
 * Shows the details of a suspicious sign-in passed in as a parcelable extra, and offers two help
 * links. onCreate colours the status bar, sets up the toolbar, reads the SuspiciousSignInDetailVo
 * stored under KEY_SIGN_IN_INFO and fills the text views from it. If the extra or the object is
 * missing, the layout keeps its defaults. The toolbar's up button is shown as a close icon and
 * finishes the activity.
 */
package com.zalvono.securesignin.ui.notification

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.zalvono.securesignin.R
import com.zalvono.securesignin.sns.SuspiciousSignInDetailVo
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.LinkTextUtil
import kotlinx.android.synthetic.main.activity_suspicious_sign_in.*

class SuspiciousSignInActivity : AuthBaseActivity() {

    companion object {
        /**
         * Callers must store the detail object under this key as a Parcelable, because onCreate
         * reads nothing else from the intent.
         */
        const val KEY_SIGN_IN_INFO = "sign_in_vo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suspicious_sign_in)
        window.apply {
            // Without this flag, the statusBarColor set on the next line has no effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(context, R.color.primaryColor)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        intent.extras?.let {
            val signInVo: SuspiciousSignInDetailVo? = it.getParcelable(KEY_SIGN_IN_INFO)
            signInVo?.let { signInVo ->
                notification_desc.text = if (signInVo.os.isNotEmpty() && signInVo.browser.isNotEmpty()) {
                    // The full template is used only when both OS and browser are non-empty; each
                    // placeholder is replaced literally, so %HOSTNAME% becomes signInVo.hostname.
                    getString(R.string.abnormal_login_desc)
                            .replace("%HOSTNAME%", signInVo.hostname)
                            .replace("%BROWSER%", signInVo.browser)
                            .replace("%OS%", signInVo.os)
                } else {
                    // If either agent field is empty, only the hostname goes into this shorter
                    // template.
                    getString(R.string.abnormal_login_desc_no_agent)
                            .replace("%HOSTNAME%", signInVo.hostname)
                }
                account_text.text = signInVo.account
                // Four lines in a fixed order: time, IP, country, browser; an empty browser leaves
                // a blank last line.
                agent_detail_text.text = "${signInVo.timeString}\n${signInVo.ip}\n${signInVo.country}\n${signInVo.browser}"
                if (signInVo.os.isNotEmpty()) {
                    agent_text.text = signInVo.os
                } else {
                    // Hides the OS line instead of showing an empty label.
                    agent_text.visibility = View.GONE
                }
                server_text.text = signInVo.hostname
            }
        }
        // The lambda builds an ACTION_VIEW intent for a help page and starts it.
        LinkTextUtil.buildLinkBySpannableString(notification_unknown_desc, getString(R.string.abnormal_login_cant_recognize_desc)) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://kb.example/knowledgebase/DSM/tutorial/General/What_can_I_do_if_someone_logged_in_to_my_DSM_using_my_account#unity_kb_content")
            }.let { startActivity(it) }
        }
        LinkTextUtil.buildLinkBySpannableString(notification_tips, getString(R.string.abnormal_login_tips)) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://kb.example/knowledgebase/DSM/tutorial/General/Why_does_Security_Advisor_inform_me_of_new_login_activities#unity_kb_content")
            }.let { startActivity(it) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the close icon set in onCreate; the call still passes through to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
