/*
 * Runs the app's settings screen. The activity sets its layout, pads the container for system
 * insets and adds the preference fragment on first creation. The fragment builds its preferences
 * from XML and attaches change and click listeners. Protected actions, such as opening passcode
 * settings or turning off the screen-lock requirement, go through a biometric prompt whose
 * callback writes LiveData in the fragment's view model. Observers in onViewCreated act on those
 * values. The analytics and backup summaries are refreshed on every resume, so changes made on
 * other screens appear on return.
 */
package com.zalvono.securesignin.ui.settings

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.FirebaseServiceUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.core.FragmentExt.showAlertDialog
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.BiometricAuthUtil
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.ThemeHelper
import com.zalvono.sylibx.passcode.ui.PassCodePreferenceActivity
import com.zalvono.sylibx.passcode.utils.PassCodeSettings

class SettingsActivity : AuthBaseActivity() {

    companion object {
        const val BROADCAST_UPDATE_IS_OTP_SHOW_BY_DEFAULT = "update_is_otp_show_by_default"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        InsetUtil.addInsetsPadding(findViewById(R.id.settings)!!)
        // A saved state means the fragment manager has already restored the fragment, so replacing
        // it again would create a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment()).commit()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow just closes this activity, and the call still goes on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Holds the LiveData flags. The biometric callbacks below set them, and the observers in
         * onViewCreated read them.
         */
        private val viewModel by viewModels<SettingsViewModel>()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Launches passcode settings once the flag becomes true, either straight from the
            // click listener or from the biometric callback.
            viewModel.isReadyToLaunchPassCodePreferenceActivity.observe(requireActivity()) { ready ->
                if (ready == true) {
                    startActivity(Intent(requireActivity(), PassCodePreferenceActivity::class.java))
                }
            }
            // Only the biometric callback in the screen-lock listener sets this flag, and it sets
            // it to false. That unchecks the switch the listener had kept on; null means nothing
            // has been requested.
            viewModel.isScreenLockRequired.observe(requireActivity()) { isOn ->
                if (isOn != null) {
                    findPreference<SwitchPreference>("screen_lock_required")?.isChecked = isOn
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_main, rootKey)
            val appTheme = findPreference<ListPreference>("app_theme")
            appTheme?.let {
                // Returning true lets the ListPreference store the new value after the theme has
                // been applied.
                appTheme.setOnPreferenceChangeListener { _, newValue ->
                    ThemeHelper.setTheme(newValue as String)
                    true
                }
            }
            initVersion()
            val passcode = findPreference<PreferenceScreen>("passcode")
            passcode?.setOnPreferenceClickListener {
                val appContext = requireContext()
                // auth from security settings only for device with secure lock
                if (ScreenLockUtil.isDeviceSecure(appContext) && !PassCodeSettings.getPassCodeEnable()) {
                    // Reached only on a secure device while the passcode is still off. The launch
                    // flag is set only inside the callback given to the prompt; otherwise it is
                    // set directly.
                    val promptInfo = BiometricAuthUtil.createPromptInfo(getString(R.string.auth_verify_desc))
                    BiometricAuthUtil.doBiometricPrompt(requireActivity(), promptInfo, {
                        viewModel.isReadyToLaunchPassCodePreferenceActivity.value = true
                    })
                }
                else {
                    viewModel.isReadyToLaunchPassCodePreferenceActivity.value = true
                }
                // Returning true marks the click as handled.
                true
            }
            val screenLockRequired = findPreference<SwitchPreference>("screen_lock_required")
            screenLockRequired?.let {
                // Hidden on devices without the feature, but the listener below is still attached.
                if (!ScreenLockUtil.hasScreenLockFeature(requireContext())) {
                    it.isVisible = false
                }
                // Turning the switch on is always accepted. Turning it off on a device where
                // isDeviceSecure(actv, true) holds returns false, so the switch stays checked
                // until the prompt callback sets isScreenLockRequired to false and the observer
                // unchecks it. On other devices, turning it off is accepted with no prompt.
                it.setOnPreferenceChangeListener { _, newValue ->
                    val isOn = newValue as? Boolean ?: return@setOnPreferenceChangeListener false
                    if (isOn) return@setOnPreferenceChangeListener true
                    // If the fragment is detached there is no activity to host a prompt, so the
                    // change is rejected.
                    val actv = activity ?: return@setOnPreferenceChangeListener false
                    if (ScreenLockUtil.isDeviceSecure(actv, true)) {
                        val promptInfo = BiometricAuthUtil.createPromptInfo(getString(R.string.auth_verify_desc))
                        BiometricAuthUtil.doBiometricPrompt(actv, promptInfo, {
                            viewModel.isScreenLockRequired.value = false
                        })
                        return@setOnPreferenceChangeListener false
                    }
                    true
                }
            }
            val allowScreenCapture = findPreference<SwitchPreference>("allow_screen_capture")
            allowScreenCapture?.let {
                // The change is always accepted; the dialog only shows a tip.
                it.setOnPreferenceChangeListener { _, _ ->
                    showAlertDialog(R.string.setting_allow_screen_capture_tips)
                    true
                }
            }
            val updateIsOtpShowByDefault = findPreference<SwitchPreference>("is_otp_show_by_default")
            updateIsOtpShowByDefault?.let {
                // The intent carries no extras, so receivers must read the setting itself.
                it.setOnPreferenceChangeListener { _, _ ->
                    val localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
                    val intent = Intent(BROADCAST_UPDATE_IS_OTP_SHOW_BY_DEFAULT)
                    localBroadcastManager.sendBroadcast(intent)
                    true
                }
            }
            // These two lines override the visibility given in the XML: the analytics entry is
            // hidden and the EULA entry is shown.
            val analyticsSetting = findPreference<Preference>("analytics_setting")
            analyticsSetting?.isVisible = false
            val eula = findPreference<Preference>("eula")
            eula?.isVisible = true
        }

        override fun onResume() {
            super.onResume()
            // Runs on every resume, so settings changed on the analytics or backup screens show up
            // here on return.
            updateAnalyticsSummary()
            updateBackupSummary()
        }

        private fun updateAnalyticsSummary() {
            findPreference<PreferenceScreen>("share_analytics")?.let { preference ->
                preference.summary = if (FirebaseServiceUtil.isShareAnalytics()) {
                    getString(R.string.str_on)
                } else {
                    getString(R.string.str_off)
                }
            }
        }

        private fun updateBackupSummary() {
            findPreference<PreferenceScreen>("cloud_backup")?.let { preference ->
                val isBackupEnable = BackupSettingUtil.getBackupStatus().isBackupEnable
                // Backup enabled but not in a normal state gives a red "stopped" summary.
                // Otherwise the summary is plain on or off.
                if (isBackupEnable && !BackupSettingUtil.isBackupStatusNormal()) {
                    // If the fragment is detached, this is skipped and the previous summary stays.
                    activity?.applicationContext?.let { appContext ->
                        // programmatically change summary to colored warning text
                        val text = getString(R.string.common_stopped)
                        val coloredSummary = SpannableString(text)
                        val color = ContextCompat.getColor(appContext, R.color.errorColor)
                        // The span runs from 0 to text.length, so the whole summary is colored.
                        coloredSummary.setSpan(
                            ForegroundColorSpan(color),
                            0,
                            text.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        preference.summary = coloredSummary
                    }
                } else {
                    preference.summary = if (isBackupEnable) getString(R.string.str_on) else getString(
                        R.string.str_off
                    )
                }
            }
        }

        /**
         * Sets the version summary once, while the preferences are created. It is skipped if no
         * activity is attached.
         */
        private fun initVersion() {
            (findPreference<Preference>("app_version"))?.let { preference ->
                activity?.applicationContext?.let {
                    preference.summary = AppInfoPreference.getCurrentAppVersion(it)
                }
            }
        }
    }
}
