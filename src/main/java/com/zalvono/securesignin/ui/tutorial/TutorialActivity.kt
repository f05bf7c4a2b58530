/*
 * Shows a three-page intro pager whose buttons change with the page, and records in the default
 * shared preferences that the intro has been seen once the user leaves it. onCreate ties the
 * adapter, a page-change listener and the indicator to one pager. The listener swaps Start for
 * Next and Skip on the last page. Next past the end, Skip, Start, and Back on the first page all
 * end in launchHomeScreen, which clears the first-launch flag and finishes. The companion object
 * reads and writes that flag.
 */
package com.zalvono.securesignin.ui.tutorial

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.ActivityTutorialBinding
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil

class TutorialActivity : AuthBaseActivity() {
    private lateinit var binding: ActivityTutorialBinding

    /**
     * All three entries use the same slide layout, and the page count is this array's size. Adding
     * an entry adds a page and moves the "last page" index that the listener and the Next button
     * test against. The adapter only fills in text for positions 1 and 2, so a new position would
     * show the layout as it is.
     */
    private val layouts: IntArray by lazy { intArrayOf(R.layout.view_tutorial_slide, R.layout.view_tutorial_slide, R.layout.view_tutorial_slide) }
    private val viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            // With three layouts, only position 2 hides Next and Skip. INVISIBLE keeps Next's
            // space in the layout while GONE removes Skip entirely, and leaving that page restores
            // both.
            if (position == layouts.size - 1) {
                // last page: only the start button is shown
                binding.btnStart.visibility = View.VISIBLE
                binding.btnNext.visibility = View.INVISIBLE
                binding.btnSkip.visibility = View.GONE
            } else {
                // still pages are left
                binding.btnStart.visibility = View.INVISIBLE
                binding.btnNext.visibility = View.VISIBLE
                binding.btnSkip.visibility = View.VISIBLE
            }
        }

        // The interface requires these scroll callbacks; nothing here needs them.
        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
        override fun onPageScrollStateChanged(arg0: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorial)
        InsetUtil.addInsetsPadding(binding.root)

        // The adapter gets the same array as the activity, so getCount and the last-page checks
        // always agree on the size.
        binding.viewPager.adapter = TutorialViewPagerAdapter(this, layouts)
        binding.viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
        binding.indicator.attachViewPager(binding.viewPager)

        binding.btnSkip.setOnClickListener { launchHomeScreen() }
        binding.btnStart.setOnClickListener { launchHomeScreen() }
        binding.btnNext.setOnClickListener {
            // Next moves one page forward, for example from 1 to 2. From 2, current becomes 3,
            // which equals the size, so it finishes just like Start.
            val current = binding.viewPager.currentItem + 1
            if (current < layouts.size) {
                binding.viewPager.currentItem = current
            } else {
                launchHomeScreen()
            }
        }
    }

    @Deprecated("Deprecated in Java",
                ReplaceWith("super.onBackPressed()", "androidx.appcompat.app.AppCompatActivity"))
    /**
     * Back steps one page back, for example from 2 to 1. Only on page 0 does it leave, and it
     * leaves through launchHomeScreen rather than the default back handling, so the flag is
     * cleared on this path too.
     */
    override fun onBackPressed() {
        if (binding.viewPager.currentItem != 0) {
            binding.viewPager.currentItem = binding.viewPager.currentItem - 1
        } else {
            launchHomeScreen()
        }
    }

    private fun launchHomeScreen() {
        // The flag is cleared before finishing, so after any exit path isFirstTimeLaunch returns
        // false. apply() writes to disk asynchronously, but the in-memory value changes at once.
        setFirstTimeLaunch(this, false)
        finish()
    }

    private class TutorialViewPagerAdapter(private val context: Context,
                                           private val layouts: IntArray) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // attachToRoot is false because the view is added to the container manually below. The
            // returned view is the key object that isViewFromObject compares by identity and that
            // destroyItem removes.
            val view: View = inflater.inflate(layouts[position], container, false)
            // Position 0 keeps whatever the layout file shows, while 1 and 2 overwrite the title,
            // description and figure. The !! makes a missing view id fail with a
            // NullPointerException as the page is built.
            when (position) {
                0 -> {
                    // every slide use same layout file
                }
                1 -> {
                    val titleText = view.findViewById<TextView>(R.id.title_text)!!
                    val descText = view.findViewById<TextView>(R.id.desc_text)!!
                    val figure = view.findViewById<ImageView>(R.id.figure)!!
                    titleText.setText(R.string.tutorial_2fa_title)
                    descText.setText(R.string.tutorial_2fa_description)
                    figure.setImageResource(R.drawable.tutorial_otp)
                }
                2 -> {
                    val titleText = view.findViewById<TextView>(R.id.title_text)!!
                    val descText = view.findViewById<TextView>(R.id.desc_text)!!
                    val figure = view.findViewById<ImageView>(R.id.figure)!!
                    titleText.setText(R.string.tutorial_backup_title)
                    descText.setText(R.string.tutorial_backup_description)
                    figure.setImageResource(R.drawable.fig_backup)
                }
                else -> {
                    // every slide use same layout file
                }
            }
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view: View = obj as View
            container.removeView(view)
        }
    }

    // First time launch flag
    companion object {
        /**
         * Both functions read and write this single key, so they share the same flag.
         */
        private const val KEY_FIRST_TIME_LAUNCH = "first_time_launch"

        fun isFirstTimeLaunch(context: Context): Boolean {
            // The default is true, so until setFirstTimeLaunch stores false, a fresh install
            // reports a first launch.
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_FIRST_TIME_LAUNCH, true)
        }

        fun setFirstTimeLaunch(context: Context, isFirstTimeLaunch: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_FIRST_TIME_LAUNCH, isFirstTimeLaunch).apply()
        }
    }
}
