package com.zalvono.securesignin.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import com.zalvono.securesignin.BR
import com.zalvono.securesignin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataBindingLayoutsTest {
    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Auth))

    @Before
    fun mapperIsBuilt() {
        // The merged mapper compiles only once every binding class it names does (see excluded-sources.txt).
        assumeTrue(runCatching { Class.forName("androidx.databinding.DataBinderMapperImpl") }.isSuccess)
    }

    @Test
    fun includedLayoutGetsItsOwnBindingOverTheIncludedViews() {
        val binding: ActivityAllEmptyBinding = DataBindingUtil.inflate(inflater, R.layout.activity_all_empty, null, false)
        val slide = binding.mainView
        assertEquals(R.id.main_view, slide.root.id)
        assertSame(binding.root.findViewById(R.id.title_text), slide.titleText)
        assertSame(binding.root.findViewById(R.id.figure), slide.figure)
        assertSame(slide, DataBindingUtil.getBinding(slide.root))
        assertSame(binding.root.findViewById(R.id.btn_restore), binding.btnRestore)
    }

    @Test
    fun variablesReachTheirViewsOnExecutePendingBindings() {
        val row: ItemBackupEmailBinding = DataBindingUtil.inflate(inflater, R.layout.item_backup_email, null, false)
        assertSame(row.root.findViewById(R.id.email), row.email)
        row.setEmail("me@example.com")
        row.setEnabled(true)
        row.executePendingBindings()
        assertEquals("me@example.com", row.email.text.toString())
        assertTrue(row.email.isEnabled)
        row.setEnabled(false)
        row.executePendingBindings()
        assertFalse(row.email.isEnabled)

        val info: ItemLoginLogDetailInfoBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_login_log_detail_info, null, false)
        assertTrue(info.setVariable(BR.label, "IP"))
        assertTrue(info.setVariable(BR.value, "10.0.0.1"))
        assertFalse(info.setVariable(BR.viewModel, "not a variable here"))
        info.executePendingBindings()
        assertEquals("IP", info.label.text.toString())
        assertEquals("10.0.0.1", info.value.text.toString())
    }

    @Test
    fun mainActivityLayoutBindsContainerAndBottomNavigation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        activity.setTheme(R.style.Theme_Auth)
        // The navigation host's start destination stands in as a bare fragment: only the layout is under test.
        activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.startsWith("com.zalvono.")) Fragment() else super.instantiate(classLoader, className)
        }
        val binding: ActivityMainBinding = DataBindingUtil.setContentView(activity, R.layout.activity_main)
        assertSame(activity.findViewById(R.id.container), binding.container)
        assertSame(binding.root, binding.container)
        assertSame(activity.findViewById(R.id.nav_view), binding.navView)
        assertTrue(binding.navView.menu.findItem(R.id.navigation_auth) != null)
    }

    @Test
    fun sameNamedTutorialLayoutsOfAppAndAmfaBindToTheirOwnClasses() {
        val app: ActivityTutorialBinding = DataBindingUtil.inflate(inflater, R.layout.activity_tutorial, null, false)
        assertSame(app.root.findViewById(R.id.btn_next), app.btnNext)
        val amfa: com.zalvono.sylibx.login.amfa.databinding.ActivityTutorialBinding = DataBindingUtil.inflate(
            inflater, com.zalvono.sylibx.login.amfa.R.layout.amfa_activity_tutorial, null, false
        )
        assertSame(amfa.root.findViewById(R.id.view_pager), amfa.viewPager)
        assertSame(amfa.root.findViewById(R.id.toolbar), amfa.toolbar)
    }
}
