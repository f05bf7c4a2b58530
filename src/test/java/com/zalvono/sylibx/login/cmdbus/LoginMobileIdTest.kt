package com.zalvono.sylibx.login.cmdbus

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.os.Bundle
import com.zalvono.sylibx.cmdbus.CmdBus
import com.zalvono.sylibx.cmdbus.CmdBusProvider
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.login.amfa.AmfaSettingRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The mobile id shared through the login cmdbus: the start takes another app's id or makes one.
 * (The provider answering other apps is job R10, from the
 * app's start in jobs/PushJobsStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginMobileIdTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val pm = shadowOf(context.packageManager)
    private val ownSignature = Signature("0a0b0c0d")

    /** Another app of the maker: its provider answers a QUERY with its stored id. */
    class OtherAppProvider : CmdBusProvider() {
        override fun getPackageFilters(): List<PackageFilter> = emptyList()

        override fun onHandleCall(caller: String?, action: String, data: Bundle?): Bundle? =
            Bundle().apply { putString("com.zalvono.sylibx.login.MOBILE_ID", "id-of-other-app") }
    }

    private fun startInitializer() {
        LoginMobileIdInitializer().create(context)
    }

    @Before
    fun setUp() {
        pm.getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ownSignature)
        AmfaSettingRepository(context).mobileId = null
    }

    private fun installApp(packageName: String, uid: Int, signature: Signature) {
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            signatures = arrayOf(signature)
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.uid = uid }
        })
        pm.setPackagesForUid(uid, packageName)
    }

    private fun awaitMobileId(): String {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            AmfaSettingRepository(context).mobileId?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no mobile id stored")
    }

    @Test
    fun startTakesTheIdAnotherAppAnswers() {
        installApp("com.zalvono.friend", 10101, ownSignature)
        val provider = ProviderInfo().apply {
            packageName = "com.zalvono.friend"
            name = OtherAppProvider::class.java.name
            authority = "com.zalvono.friend.cmdbus"
            enabled = true
            exported = true
            metaData = Bundle().apply { putString(CmdBus.META_DATA_TYPE_NAME, "SylibxLoginCmdbus") }
        }
        pm.addOrUpdateProvider(provider)
        pm.addIntentFilterForProvider(
            ComponentName(provider.packageName, provider.name),
            IntentFilter(CmdBus.PROVIDER_INTENT_FILTER_ACTION),
        )
        Robolectric.buildContentProvider(OtherAppProvider::class.java).create(provider)

        startInitializer()
        assertEquals("id-of-other-app", awaitMobileId())
    }

    @Test
    fun startMakesAndKeepsAnIdWhenNoOtherAppHasOne() {
        startInitializer()
        val made = awaitMobileId()
        assertTrue(made, made.matches(Regex("[0-9a-f]{64}")))

        startInitializer()
        Thread.sleep(200)
        assertEquals(made, AmfaSettingRepository(context).mobileId)
    }
}
