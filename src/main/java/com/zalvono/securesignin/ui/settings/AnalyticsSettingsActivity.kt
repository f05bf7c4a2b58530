/*
 * Provides the analytics-consent settings screen: an activity hosts a preference fragment built
 * from R.xml.settings_analytics. The fragment connects the "share_analytics" switch to
 * FirebaseServiceUtil.setAgree. It also connects the "share_analytics_desc" entry to a styled
 * summary and a click that opens the privacy statement link. Preferences must be inflated before
 * the setup step looks them up.
 */
package com.zalvono.securesignin.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.zalvono.securesignin.FirebaseServiceUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.ui.AuthBaseActivity

class AnalyticsSettingsActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Each onCreate call commits a new SettingsFragment into the R.id.settings container of
        // the layout set just above.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
        // The Up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Finishing closes the screen, yet the item is still passed to super, whose result
                // is returned.
                this.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // This must run before setupAnalyticsInfo; otherwise findPreference returns null and
            // both let blocks are skipped.
            setPreferencesFromResource(R.xml.settings_analytics, rootKey)
            setupAnalyticsInfo()
        }

        private fun setupAnalyticsInfo() {
            findPreference<SwitchPreference>("share_analytics")?.let {
                // The "{0}" placeholder in the title string is replaced by the app name.
                it.title = "${getString(R.string.share_analytics)}"
                    .replace("{0}", getString(R.string.app_name))
                it.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, newValue ->
                        if (newValue is Boolean) {
                            FirebaseServiceUtil.setAgree(
                                newValue
                            )
                        } else {
                            return@OnPreferenceChangeListener false
                        }
                        return@OnPreferenceChangeListener true
                    }
            }

            findPreference<Preference>("share_analytics_desc")?.let {
                val keyword = getString(R.string.privacy_statement)
                val txt = getString(R.string.share_analytics_desc).replace("{0}", keyword)
                // The span range comes from the substituted text; for "Read our {0}." with keyword
                // "Privacy Statement", start is 9 and end is 26.
                val start = txt.indexOf(keyword)
                val end = start + keyword.length
                val noClickText = SpannableStringBuilder(txt)
                // Styles the keyword as a link; the click itself is handled by the preference
                noClickText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {}
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                it.summary = noClickText
                // A tap anywhere on this preference opens the privacy link through ACTION_VIEW;
                // returning true marks the click as handled.
                it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.privacy_statement_link))
                    )
                    startActivity(intent)
                    return@OnPreferenceClickListener true
                }
            }
        }
    }
}
