package com.zalvono.sylibx.cmdbus

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.filters.SignatureFilter
import com.zalvono.sylibx.cmdbus.interfaces.CmdBusCallback
import com.zalvono.sylibx.cmdbus.sendtypes.SendType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CmdBusTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val pm = shadowOf(context.packageManager)
    private val ownSignature = Signature("0a0b0c0d")

    /** Another app's provider: answers with its package name, to callers signed like itself. */
    class EchoProvider : CmdBusProvider() {
        private var owner: String? = null

        override fun attachInfo(context: Context?, info: ProviderInfo?) {
            super.attachInfo(context, info)
            owner = info?.packageName
        }

        override fun getPackageFilters(): List<PackageFilter> = listOf(SignatureFilter(context!!))

        override fun onHandleCall(caller: String?, action: String, data: Bundle?): Bundle? =
            Bundle().apply { putString("from", owner) }
    }

    private fun installApp(packageName: String, uid: Int, signature: Signature) {
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            signatures = arrayOf(signature)
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.uid = uid }
        })
        pm.setPackagesForUid(uid, packageName)
        val provider = ProviderInfo().apply {
            this.packageName = packageName
            name = EchoProvider::class.java.name
            authority = "$packageName.cmdbus"
            enabled = true
            exported = true
            metaData = Bundle().apply { putString(CmdBus.META_DATA_TYPE_NAME, "EchoCmdbus") }
        }
        pm.addOrUpdateProvider(provider)
        pm.addIntentFilterForProvider(ComponentName(packageName, provider.name), IntentFilter(CmdBus.PROVIDER_INTENT_FILTER_ACTION))
        Robolectric.buildContentProvider(EchoProvider::class.java).create(provider)
    }

    @Test
    fun commandsGoOnlyToAndAreAnsweredOnlyForAppsSignedAlike() {
        pm.getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ownSignature)
        installApp("com.zalvono.friend", 10101, ownSignature)
        installApp("com.example.stranger", 10102, Signature("01020304"))
        CmdBus.init(context)
        CmdBus.registerFilter("EchoCmdbus", SignatureFilter(context))

        val answers = mutableListOf<String?>()
        CmdBus.call("EchoCmdbus", "ping", null, SendType.All, object : CmdBusCallback {
            override fun onResult(res: CmdBusCallback.Parameter) {
                answers.add(res.data?.getString("from"))
            }
        })
        assertEquals(listOf("com.zalvono.friend"), answers)

        // the friend's provider, called by the stranger
        ShadowBinder.setCallingUid(10102)
        assertThrows(SecurityException::class.java) {
            context.contentResolver.call(Uri.parse("content://com.zalvono.friend.cmdbus"), "ping", null, null)
        }
    }
}
