/*
 * Hosts a settings screen that turns cloud backup on and off, shows the backup account and its
 * dates, and deletes a backup. The activity and its SettingsFragment both get the same
 * activity-scoped BackupSettingsViewModel, so the account-login result that reaches the activity
 * is handed to the view model the fragment observes. The fragment reacts to the view model's
 * LiveData for loading, account data, alerts, toasts and review prompts. It also reacts to
 * BackupSettingUtil's backup status, which alone sets the switch and which rows are visible. A tap
 * on the switch only starts a path (delete, confirm, screen lock, biometric, login), and the
 * switch then follows the next status update.
 */
package com.zalvono.securesignin.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.InAPPReviewHelper
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.core.FragmentExt.showAlertDialog
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.BiometricAuthUtil
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.LoadingDialogFragment
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylibx.ui.documents.activity.DocumentActivity

class BackupSettingsActivity: AuthBaseActivity() {
    /**
     * Scoped to this activity, so it is the same instance the fragment gets through
     * requireActivity().
     */
    private lateinit var viewModel: BackupSettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The layout must contain R.id.settings, or the non-null assertion throws before the
        // fragment is added.
        InsetUtil.addInsetsPadding(findViewById(R.id.settings)!!)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProvider(this).get(BackupSettingsViewModel::class.java)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the screen, but the item is still passed to super, whose result is
        // returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The login started by launchAccountLogin(requireActivity()) returns here rather than to the
     * fragment. Only REQUEST_ACCOUNT_LOGIN results go on, with data passed through even when null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OauthHelper.REQUEST_ACCOUNT_LOGIN) {
            viewModel.processIntentForBackup(data)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        private lateinit var viewModel: BackupSettingsViewModel
        /**
         * Cached reference that is lost when the fragment is recreated, so each loading helper
         * first looks the dialog up again by TAG_LOADING_DIALOG.
         */
        private var loadingDialog: LoadingDialogFragment? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            viewModel = ViewModelProvider(requireActivity()).get(BackupSettingsViewModel::class.java)
            // isProcessing alone decides whether the loading dialog is shown or dismissed;
            // isSyncing below only changes its text.
            viewModel.isProcessing.observe(this) {
                if (it) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            }
            viewModel.isSyncing.observe(this) {
                updateLoadingDialog(it)
            }

            viewModel.data.observe(this) {
                findPreference<Preference>("account_name")?.summary = it.account
                findPreference<Preference>("create_at")?.summary = it.createdAt
                findPreference<Preference>("update_at")?.summary = it.updatedAt
            }

            BackupSettingUtil.getBackupStatusLiveData().observe(this) {
                onBackupStatusChanged(it)
            }

            // Null values are skipped, so these event-style observers act only when the view model
            // posts actual content.
            viewModel.alertDialogData.observe(this) {
                it ?: return@observe
                showAlertDialog(it.message, it.title)
            }

            viewModel.replaceConfirmBackupVo.observe(this) {
                it ?: return@observe
                activity?.let { activity ->
                    viewModel.showReplaceConfirmDialog(activity, it)
                }
            }

            viewModel.toastMessageResId.observe(this) { resId ->
                resId ?: return@observe
                Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
            }

            // The review prompt is triggered only for an explicit true; null and false do nothing.
            viewModel.isBackupFinished.observe(this) {
                if (it == true) {
                    InAPPReviewHelper.triggerByAutoBackup(requireActivity())
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The preferences must be inflated before setupSwitch and setupDeleteButton run, since
            // both find their rows by key in this XML.
            setPreferencesFromResource(R.xml.settings_backup, rootKey)
            setupSwitch()
            setupDeleteButton()
        }

        override fun onResume() {
            super.onResume()

            // Resetting isProcessing on every resume fires the observer above and dismisses any
            // leftover loading dialog; the status is then refreshed only while backup is enabled.
            viewModel.isProcessing.value = false
            if (BackupSettingUtil.getBackupStatus().isBackupEnable) {
                viewModel.getBackupStatus()
            }
        }

        private fun onBackupStatusChanged(backupStatus: BackupStatus?) {
            // A null status leaves every row as it is.
            backupStatus ?: return

            val isBackupEnable = backupStatus.isBackupEnable

            val backupStatusPreference = findPreference<PreferenceCategory>("backup_status")
            backupStatusPreference?.isVisible = isBackupEnable

            val backupSwitch = findPreference<SwitchPreference>("is_backup_enable")
            backupSwitch?.isChecked = isBackupEnable

            // Only these three statuses count as having a usable backup. For example, a status
            // whose isBackupEnable is true but which is not one of them still shows the status
            // category, yet hides the dates and delete rows.
            val isValidAccount =
                    backupStatus == BackupStatus.NORMAL ||
                    backupStatus == BackupStatus.OTP_TOO_MANY ||
                    backupStatus == BackupStatus.AUTH_TOO_MANY

            setupDescLink(backupStatus)

            val isBackupDateValid = isValidAccount
            findPreference<Preference>("create_at")?.isVisible = isBackupDateValid
            findPreference<Preference>("update_at")?.isVisible = isBackupDateValid
            findPreference<Preference>("delete_button")?.isVisible = isBackupDateValid
            findPreference<Preference>("delete_desc")?.isVisible = isBackupDateValid
        }

        private fun setupSwitch() {
            findPreference<SwitchPreference>("is_backup_enable")?.apply {
                setOnPreferenceChangeListener { _, newValue ->
                    val isChecked = newValue as? Boolean
                    isChecked?.let {
                        if (it.not()) {
                            // When backup has stopped permanently, turning it off deletes straight
                            // away without the warning dialog.
                            if (BackupSettingUtil.getBackupStatus().isPermanentStop) {
                                viewModel.deleteBackup(isOffOperation = true)
                            } else {
                                showDisableConfirmDialog()
                            }
                        } else {
                            val context = requireContext()
                            // Turning backup on needs a secure device first. If no data exists
                            // yet, the confirm dialog opens directly. Otherwise a biometric check
                            // must pass, and its success opens the same dialog.
                            if (ScreenLockUtil.isDeviceSecure(context).not()) {
                                MainActivity.startScreenLockRequiredActivity(
                                        activity as Activity, true,
                                        CodeCaptureActivity.FROM_BACKUP_SETTING
                                )
                            } else if (viewModel.isAllEmpty()) {
                                showEnableConfirmDialog()
                            } else {
                                biometricAuth()
                            }
                        }
                    }
                    // The switch state is driven by the backup status, never by the click itself
                    false
                }
            }
        }

        private fun setupDeleteButton() {
            findPreference<Preference>("delete_button")?.setOnPreferenceClickListener {
                showDeleteConfirmDialog()
                true
            }
        }

        /**
         * Builds the description text with an optional link. Example: "Tap {0}here{1}" gives
         * indexStart 4 and tempString "Tap here{1}". That gives indexEnd 8 and finalString "Tap
         * here", so the link covers "here". indexEnd is found after "{0}" is removed, so both
         * offsets fit the final text only when "{0}" comes before "{1}".
         */
        private fun setupDescLink(backupStatus: BackupStatus) {
            findPreference<Preference>("backup_desc")?.let { preference ->
                // "{0}" and "{1}" mark the start and end of the link text
                val string = getString(backupStatus.descResId)
                val indexStart = string.indexOf("{0}")
                val tempString = string.replace("{0}", "")
                val indexEnd = tempString.indexOf("{1}")
                val finalString = tempString.replace("{1}", "")
                val spannableString = SpannableStringBuilder(finalString)

                // Error statuses colour the whole description, not just the link.
                if (backupStatus.hasError) {
                    val color = ContextCompat.getColor(preference.context, R.color.errorColor)
                    spannableString.setSpan(object: ForegroundColorSpan(color) {}, 0 , finalString.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                // Without both markers no link span is added, and the plain text is set instead.
                if (indexStart >= 0 && indexEnd >= 0) {
                    spannableString.setSpan(object: ClickableSpan() {
                        override fun onClick(textView: View) {
                        }
                    }, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    preference.setSummary(spannableString)
                } else {
                    preference.summary = spannableString
                }

                // A tap anywhere on the row opens the help document, whether or not the text has a
                // link.
                preference.setOnPreferenceClickListener {
                    val intent = DocumentActivity.generateHelpIntent(requireContext())
                    startActivity(intent)
                    true
                }
            }
        }

        /**
         * Confirming here deletes with isOffOperation = true, which is the same call used for a
         * permanently stopped backup.
         */
        private fun showDisableConfirmDialog() {
            context?.let {
                AlertDialog.Builder(it)
                    .setTitle(R.string.backup_off_warning_title)
                    .setMessage(R.string.backup_off_warning_desc)
                    .setPositiveButton(R.string.str_ok) { _, _ ->
                        viewModel.deleteBackup(isOffOperation = true)
                    }
                    .setNegativeButton(R.string.str_cancel) { _, _ -> }
                    .setCancelable(true)
                    .show()
            }
        }

        /**
         * An explicit delete logs an analytics event first, then deletes without the off-operation
         * flag.
         */
        private fun showDeleteConfirmDialog() {
            context?.let {
                AlertDialog.Builder(it)
                    .setTitle(R.string.backup_delete_warning_title)
                    .setMessage(R.string.backup_delete_warning_desc)
                    .setPositiveButton(R.string.str_delete) { _, _ ->
                        FirebaseAnalyticsUtil.logBackupDeleted()
                        viewModel.deleteBackup()
                    }
                    .setNegativeButton(R.string.str_cancel) { _, _ -> }
                    .setCancelable(true)
                    .show()
            }
        }

        /**
         * Not cancelable by back or an outside tap, so only Continue or Cancel closes it. Continue
         * starts the account login, whose result comes back through the activity's
         * onActivityResult.
         */
        fun showEnableConfirmDialog() {
            context?.let {
                AlertDialog.Builder(it)
                    .setTitle(R.string.backup_on_tips_title)
                    .setMessage(R.string.backup_on_tips_desc)
                    .setPositiveButton(R.string.common_continue) { _, _ ->
                        viewModel.launchAccountLogin(requireActivity())
                    }
                    .setNegativeButton(R.string.str_cancel) { _, _ -> }
                    .setCancelable(false)
                    .show()
            }
        }

        private fun biometricAuth() {
            // Returns quietly if the fragment is no longer attached to an activity.
            val activity = activity ?: return

            val promptInfo = BiometricAuthUtil.createPromptInfo(getString(R.string.auth_verify_desc))
            BiometricAuthUtil.doBiometricPrompt(
                    activity,
                    promptInfo,
                    ::showEnableConfirmDialog,
                    processError = ::showBiometricError
            )
        }

        /**
         * Shows the error text supplied by the biometric prompt as a long toast.
         */
        fun showBiometricError(errorCode: Int, errString: CharSequence) {
            Toast.makeText(context, errString, Toast.LENGTH_LONG).show();
        }

        /**
         * Reuses a dialog found by tag after recreation, returns if it is already added so two
         * never stack, and only builds a new one with the generic loading text when none exists.
         */
        private fun showLoadingDialog() {
            if (loadingDialog == null) {
                loadingDialog = parentFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
            }

            if (loadingDialog != null && loadingDialog!!.isAdded) {
                return
            }

            if (loadingDialog == null) {
                val message = getString(R.string.loading)
                loadingDialog = LoadingDialogFragment().also {
                    it.setMessage(message)
                }
            }
            loadingDialog?.show(parentFragmentManager, TAG_LOADING_DIALOG)
        }

        /**
         * Dismissing while allowing state loss lets this run even after the state has been saved.
         * It does nothing when no dialog is cached or found.
         */
        private fun dismissLoadingDialog() {
            if (loadingDialog == null) {
                loadingDialog = parentFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
            }

            loadingDialog?.dismissAllowingStateLoss()
        }

        /**
         * Only changes the message and never shows anything. If syncing starts with no dialog, a
         * new one is created holding the restoring text. The next showLoadingDialog finds it
         * cached and not added, and shows it with that text.
         */
        private fun updateLoadingDialog(isSyncing: Boolean) {
            if (loadingDialog == null) {
                loadingDialog = parentFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
            }

            if (isSyncing) {
                val syncMessage = getString(R.string.backup_msg_restoring)
                loadingDialog?.setMessage(syncMessage)

                if (loadingDialog == null) {
                    loadingDialog = LoadingDialogFragment().also {
                        it.setMessage(syncMessage)
                    }
                }
            } else {
                loadingDialog?.setMessage(getString(R.string.loading))
            }
        }

        companion object {
            /**
             * The single tag all three loading helpers use to find the same dialog across fragment
             * recreation.
             */
            private const val TAG_LOADING_DIALOG = "backup_setting_loading_dialog"
        }
    }
}
