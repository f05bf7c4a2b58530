/*
 * Shows the details of one sign-in record passed in through the launching intent and lets the user
 * react to it by changing their password or opening a help page. The record, account id and
 * feature flag are read lazily from intent extras, then handed to LoginLogDetailViewModel, whose
 * LiveData drives the data-bound layout. Password changes go through SuspiciousSignInViewModel: a
 * click asks it for a change URI, and the observer opens ChangePasswordActivity with that URI.
 * When a local "pwchanged" broadcast arrives, the record is marked changed, republished and the
 * result set to OK. The receiver is registered in onCreate and must be removed in onDestroy.
 */
package com.zalvono.securesignin.ui.loginlog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalvono.securesignin.MapManager
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.databinding.ActivityLoginLogDetailBinding
import com.zalvono.securesignin.interfaces.MapManagerInterface
import com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.LinkTextUtil
import com.zalvono.securesignin.ui.suspicioussignin.ChangePasswordActivity
import com.zalvono.securesignin.ui.suspicioussignin.SuspiciousSignInActivity
import java.text.DateFormat
import java.util.Date

class LoginLogDetailActivity : AuthBaseActivity() {
    companion object {
        const val KEY_LOGIN_LOG_ITEM = "login_log_item"
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        const val KEY_SUPPORT_CHANGE_PASSWORD = "support_change_password"
        const val KEY_PASSWORD_CHANGED_TIME = "password_changed_time"
    }

    /**
     * Before API 33 the extras class loader must be set so the parcel can be rebuilt; from API 33
     * the typed overload is used instead. The result is null when the extra is absent.
     */
    private val loginLogItem by lazy {
        val extraKey = KEY_LOGIN_LOG_ITEM
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent.setExtrasClassLoader(LoginLogItem::class.java.classLoader)
            intent.getParcelableExtra<LoginLogItem?>(extraKey)
        } else {
            intent.getParcelableExtra(extraKey, LoginLogItem::class.java)
        }
    }
    private val authenticatorId by lazy {
        intent.getStringExtra(KEY_AUTHENTICATOR_ID)
    }
    private val isSupportChangePassword by lazy {
        intent.getBooleanExtra(KEY_SUPPORT_CHANGE_PASSWORD, false)
    }
    /**
     * Picks the first stored account whose id matches the intent extra; first throws
     * NoSuchElementException if none matches.
     */
    private val authModel by lazy {
        AuthRepository.dataOrThrow.first {
            it.authenticatorId == authenticatorId
        }
    }

    /**
     * The factory dereferences the record with !!, so launching without KEY_LOGIN_LOG_ITEM throws
     * when the view model is first created.
     */
    private val viewModel: LoginLogDetailViewModel by viewModels {
        LoginLogDetailViewModel.Factory(application, authModel, loginLogItem!!, isSupportChangePassword)
    }
    private val mapManager: MapManagerInterface by lazy {
        MapManager(this, loginLogItem)
    }
    private val suspiciousSignInViewModel: SuspiciousSignInViewModel by viewModels()
    /**
     * Updates the same record instance the activity holds, reposts it so bound views refresh, and
     * sets RESULT_OK so the caller can tell a password changed while this screen was open.
     */
    private val isPasswordChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loginLogItem?.isPasswordChanged = true
            viewModel.loginLogItem.postValue(loginLogItem)
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<ActivityLoginLogDetailBinding>(
            this,
            R.layout.activity_login_log_detail
        ).apply {
            lifecycleOwner = this@LoginLogDetailActivity
            viewModel = this@LoginLogDetailActivity.viewModel
            suspiciousSignInViewModel = this@LoginLogDetailActivity.suspiciousSignInViewModel
        }

        InsetUtil.addInsetsPadding(binding.scrollView)

        binding.btnChangePassword.setOnClickListener {
            suspiciousSignInViewModel.onChangePasswordClick(viewModel.authModel)
        }

        // A stored value of 0 (also the default when the extra is missing) means no change time is
        // shown.
        val changeTime = intent.getLongExtra(KEY_PASSWORD_CHANGED_TIME, 0)

        if (changeTime != 0L) { // change password flow
            // The extra is in seconds and Date expects milliseconds, so a value of 1500 becomes
            // 1,500,000 ms.
            val convertedChangeTime =
                DateFormat.getDateInstance().format(Date(changeTime * 1000)).toString()
            LinkTextUtil.buildBoldTextSpan(
                binding.changed, getString(R.string.login_log_password_changed), convertedChangeTime
            )
        }

        // The map and its touch handling are set up only for records flagged abnormal; normal
        // records skip both.
        viewModel.loginLogItem.value?.let {
            if (it.isAbnormal) {
                workaroundForMapAndScroll(binding.transparentImage, binding.scrollView)
                mapManager.setupMap()
            }
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }

        // A null value means no error is pending, so the observer ignores it.
        suspiciousSignInViewModel.exception.observe(this) {
            if (it == null) {
                return@observe
            }
            SuspiciousSignInActivity.handleChangePasswordFail(
                this, suspiciousSignInViewModel, authModel, it
            )
        }

        // Each non-null URI starts ChangePasswordActivity, which receives the URI and the account
        // id so it can act on the same account.
        suspiciousSignInViewModel.changePasswordUri.observe(this) {
            if (it == null) {
                return@observe
            }
            val intent = Intent(this, ChangePasswordActivity::class.java).apply {
                putExtra("is_suspicious", true)
                putExtra("uri", it)
                putExtra("authenticator_id", authenticatorId)
            }
            startActivity(intent)
        }

        // With password change supported, the question link starts the change flow; otherwise it
        // opens the help article in a browser.
        if (isSupportChangePassword) {
            LinkTextUtil.buildLinkBySpannableString(
                binding.question,
                getString(R.string.login_log_protect_question)
            ) {
                suspiciousSignInViewModel.onChangePasswordClick(viewModel.authModel)
            }
        } else {
            LinkTextUtil.buildLinkBySpannableString(
                binding.question,
                getString(R.string.abnormal_login_cant_recognize_desc)
            ) {
                val intentWeb = Intent(Intent.ACTION_VIEW).apply {
                    data =
                        Uri.parse("https://www.nas-vendor.example/knowledgebase/DSM/tutorial/General/What_can_I_do_if_someone_logged_in_to_my_DSM_using_my_account#unity_kb_content")
                }
                startActivity(intentWeb)
            }
        }

        // The tutorial link is built only when password change is unsupported, so in that case
        // both links lead to the same page.
        if (!isSupportChangePassword) {
            LinkTextUtil.buildLinkBySpannableString(
                binding.tutorial,
                getString(R.string.abnormal_login_cant_recognize_desc)
            ) {
                val intentWeb = Intent(Intent.ACTION_VIEW).apply {
                    data =
                        Uri.parse("https://www.nas-vendor.example/knowledgebase/DSM/tutorial/General/What_can_I_do_if_someone_logged_in_to_my_DSM_using_my_account#unity_kb_content")
                }
                startActivity(intentWeb)
            }
        }

        // Paired with the unregister call in onDestroy so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            isPasswordChangedReceiver, IntentFilter("pwchanged")
        )
    }

    /**
     * For map and scroll view conflict
     */
    @SuppressLint("ClickableViewAccessibility")
    fun workaroundForMapAndScroll(view: View, scrollView: ScrollView) {
        // On down and move the scroll view is told not to intercept, so drags reach the map
        // instead of scrolling the page; returning false lets the event pass through this view. On
        // up, interception is allowed again and the event is consumed.
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    scrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }

                MotionEvent.ACTION_UP -> {
                    scrollView.requestDisallowInterceptTouchEvent(false)
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    scrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }

                else -> true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(isPasswordChangedReceiver)
    }

    /**
     * The home arrow closes this screen, and super still runs so other handling is kept.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
