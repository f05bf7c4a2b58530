package com.zalvono.securesignin.jobs

import android.app.Activity
import android.app.KeyguardManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.capture.CodeCaptureFirstTimeActivity
import com.zalvono.securesignin.ui.otp.OtpAddActivity
import com.zalvono.securesignin.ui.otp.OtpFragment
import com.zalvono.securesignin.ui.otp.OtpPickActivity
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import com.zalvono.stubs.nas.NasServer
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base32
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * The one-time-password jobs from the app's start (App, then MainActivity as StartApp starts it):
 * O1 list with live codes, O2 scanned QR code, S3 otpauth link, O3 typed key, O4 edit, O5 pick.
 */
@RunWith(RobolectricTestRunner::class)
class OtpJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nas = NasServer(0).start()
    private val service = Robolectric.setupService(SignInRequestService::class.java)

    @Suppress("UNCHECKED_CAST")
    private val stored get() = OtpRepository.liveDataList.value as MutableList<OtpData>

    @Before
    fun setUp() {
        // Snackbars queue in one static manager: a snackbar an earlier test class left would hold this one back.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
        stored.clear()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_status", "TURNED_OFF").commit()
        shadowOf(app.getSystemService(KeyguardManager::class.java)!!).setIsDeviceSecure(true)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SignInRequestService::class.java), service.onBind(Intent())
        )
    }

    @After
    fun tearDown() {
        // Its polling would otherwise run on into the next test class.
        service.onDestroy()
        // The app-info check runs once a process; the next test class starts as a new process would.
        AppInfoPreference.isDeviceUpdateChecked = false
        nas.close()
    }

    private fun start(intent: Intent? = null): MainActivity {
        deliverLostPosts()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun otpList(activity: Activity): RecyclerView {
        activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_otp
        ShadowLooper.idleMainLooper()
        return activity.findViewById<RecyclerView>(R.id.recycler_view)!!.also { layout(it) }
    }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()
    private fun names(list: RecyclerView) = rows(list).map { text(it, R.id.name) }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** RFC 6238 with HMAC-SHA1 and six digits. */
    private fun totp(secret: String, millis: Long, period: Long = 30): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(Base32().decode(secret), "HmacSHA1")) }
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / (period * 1000)).array())
        val at = hash.last().toInt() and 0xf
        val bin = ByteBuffer.wrap(hash, at, 4).int and 0x7fffffff
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    private fun seed(vararg labels: String) = labels.forEachIndexed { i, label ->
        OtpRepository.addOtp(app, OtpData("", label, "", SECRETS[i]))
    }

    @Test
    fun o1ListShowsLiveCodesHiddenUntilTappedAndCopiesOnTap() {
        // A five-second period keeps the wait for the rollover short; the codes run on the real clock.
        OtpRepository.addOtp(app, OtpCodeParser("otpauth://totp/alice?secret=${SECRETS[0]}&period=5").result!!)
        seed("bob")
        SettingsPrefModel.setOtpHideByDefault(true)
        val activity = start()
        val list = otpList(activity)
        assertEquals(2, list.childCount)
        rows(list).forEach { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.view_code_dots)!!.visibility) }

        val tapped = System.currentTimeMillis()
        rows(list)[0].performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        layout(list)
        val now = System.currentTimeMillis()
        val code = text(rows(list)[0], R.id.otp_code)
        // The row was drawn and the copy made between the tap and now, which may lie in two periods.
        assertTrue(code in setOf(totp(SECRETS[0], tapped, 5), totp(SECRETS[0], now, 5)))
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied in setOf(code, totp(SECRETS[0], tapped, 5)))
        assertTrue(app.getString(R.string.otp_msg_copied) in texts(activity.window.decorView))
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.view_code_dots)!!.visibility)

        // The countdown redraws the row: past the period's end the next code shows and the bar refills.
        Thread.sleep(5_000 - now % 5_000 + 100)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        layout(list)
        assertEquals(totp(SECRETS[0], System.currentTimeMillis(), 5), text(rows(list)[0], R.id.otp_code))
        assertNotEquals(code, text(rows(list)[0], R.id.otp_code))
        assertTrue(rows(list)[0].findViewById<android.widget.ProgressBar>(R.id.progress_bar)!!.progress > 50)
    }

    @Test
    fun s3OtpauthLinkOpenedWithTheAppAddsTheEntry() {
        seed("alice")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("otpauth://totp/GitHub:carol?secret=${SECRETS[1]}&issuer=GitHub"))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val activity = start(link)
        assertEquals(listOf("alice", "carol"), stored.map { it.label })
        assertTrue(app.getString(R.string.otp_msg_added) in texts(activity.window.decorView))
        val list = otpList(activity)
        assertEquals(totp(SECRETS[1], System.currentTimeMillis()), text(rows(list)[1], R.id.otp_code))
    }

    @Test
    fun o3MenuAddTypedKeyAddsEntryAndBadKeysShowTheError() {
        seed("alice")
        val main = start()
        shadowOf(main).clickMenuItem(R.id.add)
        val toFirstTime = shadowOf(main).nextStartedActivityForResult
        val firstTime = Robolectric.buildActivity(CodeCaptureFirstTimeActivity::class.java, toFirstTime.intent).setup().get()
        firstTime.findViewById<View>(R.id.add_otp)!!.performClick()
        val toAdd = shadowOf(firstTime).nextStartedActivityForResult
        val add = Robolectric.buildActivity(OtpAddActivity::class.java, toAdd.intent).setup().get()
        val secret = add.findViewById<EditText>(R.id.secret)!!
        add.findViewById<EditText>(R.id.account)!!.setText("dave")
        val error = add.findViewById<TextView>(R.id.error_message)!!

        add.findViewById<View>(R.id.add_btn)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.otp_add_error_empty_key), error.text.toString())
        secret.setText("JBSWY3DPE")
        add.findViewById<View>(R.id.add_btn)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.otp_add_error_invalid_key), error.text.toString())
        assertEquals(1, stored.size)

        secret.setText("jbsw y3dp ehpk 3pxp")
        add.findViewById<View>(R.id.add_btn)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(add.isFinishing)
        val added = shadowOf(add).resultCode
        shadowOf(firstTime).receiveResult(toAdd.intent, added, null)
        assertTrue(firstTime.isFinishing)
        shadowOf(main).receiveResult(toFirstTime.intent, shadowOf(firstTime).resultCode, null)
        ShadowLooper.idleMainLooper()
        assertEquals("dave" to "JBSWY3DPEHPK3PXP", stored.last().label to stored.last().secret)
        assertTrue(app.getString(R.string.otp_msg_added) in texts(main.window.decorView))
        assertEquals(listOf("alice", "dave"), names(otpList(main)))
    }

    @Test
    fun o2MenuAddScansAnOtpauthQrCodeScrollsToItThenADuplicateAndANonOtpauthCodeSayWhy() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        // More entries than one screen holds: the new one at the end shows only once the list scrolls to it.
        repeat(20) { OtpRepository.addOtp(app, OtpData("", "user$it", "", SECRETS[0])) }
        val main = start()
        val code = "otpauth://totp/GitLab:erin?secret=${SECRETS[2]}&issuer=GitLab"
        fun scan(message: Int, before: String? = null) {
            shadowOf(main).clickMenuItem(R.id.add)
            val (capture, intent) = openScanner(main)
            // A code the scanner does not take shows its message and leaves the camera running.
            before?.let { holdQrCode(capture, it) { app.getString(R.string.capture_msg_invalid_format) in texts(capture.window.decorView) } }
            holdQrCode(capture, code)
            waitFor { capture.isFinishing }
            shadowOf(main).receiveResult(intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
            // A snackbar still shown goes first: the new one shows once it is gone.
            waitFor { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == app.getString(message) }
        }
        scan(R.string.otp_msg_added)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)!!.also { layout(it) }
        assertEquals("erin", names(list).last())
        assertEquals(21, stored.size)
        scan(R.string.otp_msg_duplicated, "hello there")
        assertEquals(21, stored.size)
    }

    @Test
    fun o4SearchByNameThenRenameAndDeleteInTheEditMode() {
        seed("alice", "bob", "carol")
        val main = start()
        val list = otpList(main)

        // The action bar's own menu: its search view is attached, so the view's posted work runs.
        val search = main.findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar)!!.menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("CAR", false)
        // The filter runs on its own looper thread and posts its result back to the main thread.
        repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
        layout(list)
        assertEquals(listOf("carol"), names(list))
        search.collapseActionView()
        repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
        layout(list)
        assertEquals(listOf("alice", "bob", "carol"), names(list))

        shadowOf(main).clickMenuItem(R.id.edit)
        ShadowLooper.idleMainLooper()
        layout(list)
        rows(list)[0].findViewById<View>(R.id.btn_edit)!!.performClick()
        ShadowLooper.idleMainLooper()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val dialog = host.childFragmentManager.fragments.filterIsInstance<InputDialogFragment>().single().dialog as AlertDialog
        findEditText(dialog.window!!.decorView).setText(" Work ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Work", OtpRepository.loadData(app).first { it.label == "alice" }.name)

        layout(list)
        rows(list)[1].findViewById<View>(R.id.btn_delete)!!.performClick()
        val bob = stored.first { it.label == "bob" }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("alice", "carol"), OtpRepository.loadData(app).map { it.label })
        // The delete queue is written on its own coroutine.
        repeat(100) { if (OtpRepository.getDeleteQueue(app) == null) Thread.sleep(20) }
        assertTrue(OtpRepository.getDeleteQueue(app)!!.has(bob))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun o4DragReordersInTheEditModeAndAnAvatarIsSetAndRemoved() {
        seed("alice", "bob")
        val main = start()
        val list = otpList(main)
        fun editMode(edit: () -> Unit) {
            shadowOf(main).clickMenuItem(R.id.edit)
            ShadowLooper.idleMainLooper()
            layout(list)
            edit()
            closeEditMode(main)
            ShadowLooper.idleMainLooper()
        }
        editMode {
            dragFirstOverSecond(list)
            layout(list)
            pickAvatar(main, rows(list).first { text(it, R.id.name) == "bob" }.findViewById(R.id.edit_avatar)!!)
        }
        assertEquals(listOf("bob", "alice"), OtpRepository.loadData(app).map { it.label })
        val avatar = OtpRepository.loadData(app).first().getAvatarFile(app)!!
        assertTrue(avatar.exists())

        // The order is kept when the screen starts again; the avatar is removed there.
        main.finish()
        val again = start()
        val list2 = otpList(again)
        assertEquals(listOf("bob", "alice"), names(list2))
        shadowOf(again).clickMenuItem(R.id.edit)
        ShadowLooper.idleMainLooper()
        layout(list2)
        avatarOption(rows(list2)[0].findViewById(R.id.edit_avatar)!!, 2)
        closeEditMode(again)
        ShadowLooper.idleMainLooper()
        assertEquals(null, OtpRepository.loadData(app).first().avatarFileName)
        assertTrue(!avatar.exists())
    }

    private fun findEditText(view: View): EditText = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).mapNotNull { runCatching { findEditText(view.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }

    @Test
    fun o5PickModeReturnsTheTappedCode() {
        seed("alice", "bob")
        // Only InputOtpDialogFragment (SignInFragment's prompt, in SignInActivity, which nothing in the app
        // starts) opens the pick screen; the sign-in the app offers asks for the code in its own field.
        val pick = Intent(app, OtpPickActivity::class.java).putExtra(OtpFragment.KEY_MODE, OtpFragment.OTP_MODE_PICK)
        val activity = Robolectric.buildActivity(OtpPickActivity::class.java, pick).setup().get()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!.also { layout(it) }
        rows(list)[1].performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(totp(SECRETS[1], System.currentTimeMillis()), shadowOf(activity).resultIntent.getStringExtra(OtpFragment.KEY_OTP_CODE))
    }

    private companion object {
        val SECRETS = listOf("JBSWY3DPEHPK3PXP", "GEZDGNBVGY3TQOJQ", "MFRGGZDFMZTWQ2LK")
    }
}
