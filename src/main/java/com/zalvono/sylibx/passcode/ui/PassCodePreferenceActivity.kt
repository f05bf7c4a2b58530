package com.zalvono.sylibx.passcode.ui

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.zalvono.sylibx.passcode.R
import com.zalvono.sylibx.passcode.utils.PassCodeSettings

/** Turn the passcode on (setting a code) or off (checking it), change the code, pick the expiration. */
class PassCodePreferenceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PassCodeSettings.init(this)
        setContentView(R.layout.activity_container)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, PassCodePreferenceFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    class PassCodePreferenceFragment : PreferenceFragmentCompat() {
        private val enable get() = findPreference<SwitchPreferenceCompat>(PassCodeSettings.KEY_ENABLE)!!

        private val turnOn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) enable.isChecked = true
        }

        private val turnOff = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                PassCodeSettings.disable()
                enable.isChecked = false
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            preferenceManager.sharedPreferencesName = PassCodeSettings.PREFS_NAME
            setPreferencesFromResource(R.xml.preference_configure_passcode, rootKey)
            enable.isChecked = PassCodeSettings.getPassCodeEnable()
            // The switch only follows a finished code screen.
            enable.setOnPreferenceChangeListener { _, on ->
                val ctx = requireContext()
                if (on == true) turnOn.launch(PassCodeActivity.intent(ctx, PassCodeActivity.MODE_SET))
                else turnOff.launch(PassCodeActivity.intent(ctx, PassCodeActivity.MODE_VERIFY))
                false
            }
            findPreference<Preference>(KEY_CHANGE)!!.setOnPreferenceClickListener {
                startActivity(PassCodeActivity.intent(requireContext(), PassCodeActivity.MODE_CHANGE))
                true
            }
        }
    }

    companion object {
        private const val KEY_CHANGE = "passcode_change"
    }
}
