/*
 * Shows the empty-state screen, which offers two routes: scanning a first code, or restoring from
 * a backup after an account login. Restore requires a secure device. Otherwise the screen-lock
 * activity runs first, and its result sets a flag that onResume turns into the login. The login
 * result goes to BackupSettingsViewModel, whose LiveData drive alerts, the replace-confirm dialog,
 * toasts and one loading dialog found by tag. The screen finishes with a result code that is also
 * copied to App.restoreBackupResultCode. This happens when restore finishes, when backup is
 * already enabled on resume, or when a code is added.
 */
package com.zalvono.securesignin.ui.tutorial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.App
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.backuplog.BackupLogger
import com.zalvono.securesignin.capture.CodeCaptureManager
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.databinding.ActivityAllEmptyBinding
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.LoadingDialogFragment
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.securesignin.ui.otp.OtpAddViewModel
import com.zalvono.securesignin.ui.screenlock.ScreenLockRequiredActivity
import com.zalvono.securesignin.ui.settings.BackupSettingsViewModel
import com.zalvono.sylibx.pushutil.common.PushUtil

class AllEmptyActivity : AuthBaseActivity() {
    companion object {
        /**
         * Result code used both in setResult and in App.restoreBackupResultCode when the screen
         * ends because a backup is in place.
         */
        const val RESULT_BACKUP_FINISHED = 0x4020
        const val REQUEST_ALL_EMPTY_ADD = 96
        private const val TAG_LOADING_DIALOG = "all_empty_loading_dialog"
    }

    /**
     * Built on first access. Because onDestroy calls destroy() on it, it is created by then even
     * if login was never started.
     */
    private val oauthHelper: OauthHelper by lazy {
        OauthHelper.create(this)
    }

    private val viewModel: BackupSettingsViewModel by viewModels()

    private lateinit var binding: ActivityAllEmptyBinding
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Three states: null means nothing is pending, true means a screen lock was just set up for
     * restore and login should start at the next onResume. It is only ever set to true in
     * onActivityResult.
     */
    private var isScreenLockJustEnabled: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_all_empty)
        setSupportActionBar(binding.toolbar)
        InsetUtil.addInsetsPadding(binding.root)

        binding.btnAdd.setOnClickListener { v ->
            CodeCaptureManager.startCapture(this@AllEmptyActivity)
        }

        binding.mainView.titleText.setText(R.string.welcome_title)
        binding.mainView.descText.visibility = View.GONE
        binding.mainView.figure.setImageResource(R.drawable.empty_scan_to_add)

        // Restore is allowed only on a secure device. Otherwise the user is sent to set up a
        // screen lock, which can be cancelled.
        binding.btnRestore.setOnClickListener { v ->
            if (ScreenLockUtil.isDeviceSecure(this)) {
                doSynologyAccountAuth()
            }
            else {
                MainActivity.startScreenLockRequiredActivity(this, isCancellable = true, CodeCaptureActivity.FROM_ALL_EMPTY_FOR_RESTORE)
            }
        }

        PushUtil.checkPushServiceAvailable(this)

        /* Observers BEGIN */
        viewModel.alertDialogData.observe(this) { data ->
            data?.let {
                val title = it.title
                val msg = it.message
                with(ActivityExt) { showAlertDialog(msg, title) }
            }
        }

        viewModel.replaceConfirmBackupVo.observe(this) { vo ->
            vo?.let {
                viewModel.showReplaceConfirmDialog(this, vo)
            }
        }

        // A null value is ignored. True shows the loading dialog and false dismisses it.
        viewModel.isProcessing.observe(this) { isProcessing ->
            isProcessing?.let {
                if (isProcessing) {
                    showLoadingDialog()
                }
                else {
                    dismissLoadingDialog()
                }
            }
        }

        // Only changes the dialog message. It never shows or hides the dialog itself.
        viewModel.isSyncing.observe(this) { isSyncing ->
            updateLoadingDialog(isSyncing)
        }

        viewModel.toastMessageResId.observe(this) { msgResId ->
            msgResId?.let {
                Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show()
            }
        }

        // Only true leaves the screen. False and null do nothing.
        viewModel.isBackupFinished.observe(this) { finish ->
            finish?.let {
                if (finish) {
                    startMainActivity()
                }
            }
        }
        /* Observers END */
    }

    /**
     * Stores the code in App as well as in the activity result, then closes the screen.
     */
    private fun startMainActivity() {
        App.restoreBackupResultCode = RESULT_BACKUP_FINISHED
        setResult(RESULT_BACKUP_FINISHED)
        finish()
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume. If a backup is already enabled, for example after returning
        // from login, the screen closes at once and the steps below are skipped.
        if (BackupSettingUtil.getBackupStatus().isBackupEnable) {
            startMainActivity()
            return
        }

        // Setting this to false fires the isProcessing observer, which dismisses any loading
        // dialog left over from the previous step.
        viewModel.isProcessing.value = false

        // Login is deferred from onActivityResult to here. The flag is reset before the call, so
        // login starts only once per screen-lock result.
        isScreenLockJustEnabled?.let {
            if (it == true) {
                isScreenLockJustEnabled = null
                doSynologyAccountAuth()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.all_empty_page_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.settings -> {
                MainActivity.startSettingsActivity(this@AllEmptyActivity)
            }
            R.id.dev_backup_log -> {
                BackupLogger.startDevBackupLogActivity(this)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Moves the task to the background instead of finishing, so this screen is still on top when
     * the user returns.
     */
    override fun onBackPressed() {
        // just put this task to back
        this.moveTaskToBack(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            OauthHelper.REQUEST_ACCOUNT_LOGIN -> {
                // result of the account login
                viewModel.processIntentForBackup(data)
                return
            }
            ScreenLockRequiredActivity.REQUEST_SCREENLOCK_BEFORE_RESTORE -> {
                // Any result other than cancel counts as a lock being set. The login itself waits
                // for onResume.
                if (resultCode != Activity.RESULT_CANCELED) {
                    isScreenLockJustEnabled = true
                }
                return
            }
            ScreenLockRequiredActivity.REQUEST_SCREENLOCK_BEFORE_ADD -> {
                if (resultCode != Activity.RESULT_CANCELED) {
                    // Resumes capture with the "from" extra. It defaults to FROM_TOOLBAR when the
                    // extra is missing and is passed as null when data is null.
                    CodeCaptureManager.startCapture(this, data?.getIntExtra("from", CodeCaptureActivity.FROM_TOOLBAR))
                }
                return
            }
            else -> {
                // For all other requests, only the three "added" result codes are passed on and
                // close the screen. Every other result is left to super.
                when (resultCode) {
                    CodeCaptureActivity.RESULT_OTP_ADDED,
                    CodeCaptureActivity.RESULT_AUTH_ADDED,
                    OtpAddViewModel.RESULT_OTP_ADDED -> {
                        App.restoreBackupResultCode = resultCode
                        setResult(resultCode)
                        finish()
                    }
                    else -> {}
                }
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
    }

    private fun doSynologyAccountAuth() {
        viewModel.launchAccountLogin(this)
    }

    /**
     * Reuses a dialog found by tag, for example after recreation, and returns early if it is
     * already added. If the dialog was found but not added, it is shown again with whatever
     * message it already holds.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = supportFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }

        if (loadingDialog?.isAdded == true) {
            return
        }

        // Only used when a new dialog is created just below.
        var msg = String()

        if (loadingDialog == null) {
            msg = getString(R.string.loading)
            loadingDialog = LoadingDialogFragment().apply {
                setMessage(msg)
            }
        }

        loadingDialog?.show(supportFragmentManager, TAG_LOADING_DIALOG)
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = supportFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }
        if (loadingDialog == null) {
            // Already dismissed or not need to show loading dialog
            return
        }
        // Allows state loss so the dismiss does not fail after state is saved. The reference is
        // kept, so a later show reuses the same instance.
        loadingDialog?.dismissAllowingStateLoss()
    }

    private fun updateLoadingDialog(isSyncing: Boolean) {
        if (loadingDialog == null) {
            loadingDialog = supportFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }

        if (isSyncing) {
            val msg = getString(R.string.backup_msg_restoring)
            loadingDialog?.setMessage(msg)
            // When no dialog exists yet, one is created with the restoring message but not shown.
            // The next showLoadingDialog call will display it with that message.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogFragment().apply {
                    setMessage(msg)
                }
            }
        }
        else {
            val msg = getString(R.string.loading)
            loadingDialog?.setMessage(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper after the base teardown.
        oauthHelper.destroy()
    }
}
