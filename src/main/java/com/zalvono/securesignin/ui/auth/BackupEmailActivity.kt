package com.zalvono.securesignin.ui.auth

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.databinding.ActivityBackupEmailBinding
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.InsetUtil

/**
 * The backup e-mail of one account: shows the address and its state, lets the user set it and
 * send the verification mail, and follows the state while it is unverified.
 */
class BackupEmailActivity : AuthBaseActivity() {
    private val authenticatorId: String? by lazy {
        intent.getStringExtra(AuthDetailActivity.KEY_AUTHENTICATOR_ID)
    }
    private val authModel: AuthModel by lazy {
        AuthRepository.dataOrThrow.first { it.authenticatorId == authenticatorId }
    }
    private val viewModel: BackupEmailViewModel by viewModels {
        BackupEmailViewModel.Factory(application, authModel)
    }
    private lateinit var binding: ActivityBackupEmailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityBackupEmailBinding>(
            this,
            R.layout.activity_backup_email
        ).apply {
            lifecycleOwner = this@BackupEmailActivity
            viewModel = this@BackupEmailActivity.viewModel
        }
        InsetUtil.addInsetsPadding(binding.refreshLayout)
        setTitle(R.string.lay_backup_email_title)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
        // Opening this screen counts as the user having seen the backup e-mail.
        setResult(Activity.RESULT_OK)

        binding.refreshLayout.setOnRefreshListener { viewModel.loadData() }
        binding.backupEmail.itemWrapper.setOnClickListener { showEditDialog() }

        viewModel.isLoading.observe(this) { updateRefreshing() }
        viewModel.isProcessing.observe(this) { updateRefreshing() }
        // The state is followed on the server only while the address waits for its verification.
        viewModel.verifyState.observe(this) {
            if (it == AuthModel.EmailVerifyState.UNVERIFIED) {
                viewModel.startPollStatus()
            } else {
                viewModel.stopPollStatus()
            }
        }
        viewModel.exception.observe(this) {
            if (it != null) handleException(it)
        }

        viewModel.loadData()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopPollStatus()
    }

    override fun onRestart() {
        super.onRestart()
        if (viewModel.verifyState.value == AuthModel.EmailVerifyState.UNVERIFIED) {
            viewModel.startPollStatus()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateRefreshing() {
        binding.refreshLayout.isRefreshing =
            viewModel.isLoading.value == true || viewModel.isProcessing.value == true
    }

    private fun showEditDialog() {
        // The placeholder of an unset address is not offered for editing.
        val current = viewModel.email.value
            ?.takeIf { it != getString(R.string.backup_email_not_configured) }
        InputDialogFragment(
            title = getString(R.string.lay_backup_email_title),
            hint = getString(R.string.lay_backup_email_hint),
            defaultText = current
        ).apply {
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            // An empty field clears the address; anything else must be an e-mail address.
            setValidator { editText ->
                val text = editText?.text?.toString()?.trim().orEmpty()
                val valid = text.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(text).matches()
                editText?.error = if (valid) null else getString(R.string.amfa_error_backup_email_invalid)
                valid
            }
            setInputListener { text -> viewModel.setRescueEmail(text.trim()) }
        }.show(supportFragmentManager, "backup_email")
    }

    private fun handleException(e: Exception) {
        val msg = if (e is AppWebApiException) {
            e.getMessage(this)
        } else {
            getString(R.string.error_connect_fail_offline)
        }
        with(ActivityExt) {
            this@BackupEmailActivity.showAlertDialog(msg, getString(R.string.error))
        }
    }
}
