package com.zalvono.securesignin.jobs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageActivity
import com.journeyapps.barcodescanner.BarcodeView
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.io.File
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.camera.QrCodeScene

/**
 * Opens the scanner that [from] started, on a device with a back camera, and holds the camera over
 * [text]'s QR code until the scanner has read it (it pauses the camera on a code it takes).
 */
internal fun scanQrCode(from: Activity, text: String): Pair<CodeCaptureActivity, Intent> =
    openScanner(from).also { holdQrCode(it.first, text) }

/** Opens the scanner that [from] started, on a device with a back camera, with its preview running. */
internal fun openScanner(from: Activity): Pair<CodeCaptureActivity, Intent> {
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
    val started = shadowOf(from).nextStartedActivityForResult
    val capture = Robolectric.buildActivity(CodeCaptureActivity::class.java, started.intent).setup().get()
    val preview = capture.findViewById<BarcodeView>(R.id.zxing_barcode_surface)!!
    // Once the camera's preview size is known and the layout placed the preview's texture view, the
    // system hands that view its surface (Robolectric draws no textures, so this does it).
    waitFor { preview.previewSize != null }
    val texture = (0 until preview.childCount).map { preview.getChildAt(it) }.filterIsInstance<TextureView>().single()
    texture.setSurfaceTexture(SurfaceTexture(false))
    texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, texture.width, texture.height)
    waitFor { preview.isPreviewActive }
    return capture to started.intent
}

/** Holds [capture]'s camera over [text]'s QR code until [read] (by default until the scanner pauses on a code it takes). */
internal fun holdQrCode(capture: CodeCaptureActivity, text: String, read: () -> Boolean = { !capture.findViewById<BarcodeView>(R.id.zxing_barcode_surface)!!.isPreviewActive }) {
    val preview = capture.findViewById<BarcodeView>(R.id.zxing_barcode_surface)!!
    val manager = ReflectionHelpers.callInstanceMethod<Any>(preview.cameraInstance, "getCameraManager")
    val camera = ReflectionHelpers.getField<Camera>(manager, "camera")
    val size = camera.parameters.previewSize
    val frame = QrCodeScene.previewFrame(text, size.width, size.height)
    waitFor {
        shadowOf(camera).invokePreviewCallback(frame)
        read()
    }
}

/**
 * Adds [account] of [accounts]' NAS at [address] from [main]'s menu with the account QR code of a
 * sign-in started on the NAS's page, whose PKCE verifier the code carries (job A3): the app signs in
 * by code with the Noise handshake and registers itself as authenticator [id]. Returns the account
 * as the app stored it.
 */
internal fun addAccountByQrCode(main: Activity, accounts: NasAccounts, address: String, account: String, id: String = "qr-$account"): AuthModel {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    shadowOf(main).clickMenuItem(R.id.add)
    val verifier = "verifier-from-the-qr-code-0123456789-$account"
    val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    val code = accounts.issueCode(account, challenge)
    val (capture, intent) = scanQrCode(main, "s=dsm&v=4&u=https://$address&a=$account&id=$id&c=$code&vf=$verifier&rs=${accounts.rs}")
    waitFor { capture.isFinishing }
    assertEquals(CodeCaptureActivity.RESULT_AUTH_ADDED, shadowOf(capture).resultCode)
    shadowOf(main).receiveResult(intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
    return AuthRepository.dataOrEmpty.single { it.account == account }
}

/** Ends the edit mode [activity] shows, with the mode's close button. */
internal fun closeEditMode(activity: Activity) {
    activity.findViewById<View>(androidx.appcompat.R.id.action_mode_close_button)!!.performClick()
}

/**
 * Drags [list]'s first row over its second: the drag starts from the row's handle, then the touch
 * helper's callback moves the row as the drag over the second row makes it do.
 */
internal fun dragFirstOverSecond(list: RecyclerView) {
    val (first, second) = (0..1).map { list.findViewHolderForAdapterPosition(it)!! }
    val time = SystemClock.uptimeMillis()
    assertTrue(first.itemView.findViewById<View>(R.id.drag_handle)!!.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
    val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
    assertTrue(ReflectionHelpers.getField<ItemTouchHelper.Callback>(helper, "mCallback").onMove(list, first, second))
}

/** Picks [option] in the menu a row's [avatar] opens in the edit mode (1 a photo from the gallery, 2 remove). */
internal fun avatarOption(avatar: View, option: Int) {
    avatar.performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, option.toLong())
}

/** Gives a row an avatar from the gallery: the picker's and the cropper's results go back to [main] as the system returns them. */
internal fun pickAvatar(main: Activity, avatar: View) {
    val picked = File(main.cacheDir, "picked.png")
    picked.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    avatarOption(avatar, 1)
    val chooser = shadowOf(main).nextStartedActivityForResult.intent
    shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
    val crop = shadowOf(main).nextStartedActivityForResult.intent
    val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
    shadowOf(main).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
}

/**
 * Jobs A3 and A6 from the app's start against the NAS stand-in: an account QR code scanned from the
 * add menu signs in by code with the Noise handshake; the account list's edit mode reorders, renames
 * and sets and removes an avatar, and a refresh shows a changed status in the row.
 */
@RunWith(RobolectricTestRunner::class)
// Real image decoding: a row shows its avatar file through ImageView.setImageURI.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountListStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val accounts = NasAccounts(nas)
    private val address = "nas.example.test:${nas.port}"

    init {
        CertificateStorageManager.init(app)
        CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
    }

    private val started = mutableListOf<MainActivity>()

    private fun start() = startMain().also { started += it }

    @After
    fun tearDown() {
        // The request service each start bound polls on its own threads: stopped as the system stops it,
        // it does not change the next test's accounts.
        started.forEach { ReflectionHelpers.getField<SignInRequestService?>(it, "service")?.onDestroy() }
        nas.close()
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun a3AccountQrCodeFromTheAddMenuSignsInByCodeAndListsTheAccount() {
        AuthRepository.saveData(app, emptyList())
        accounts.addUser("bob", "battery staple")
        val main = start()
        addAccountByQrCode(main, accounts, address, "bob", "qr-id-7")

        assertEquals("bob", accounts.authenticators.getValue("qr-id-7").account)
        val stored = AuthRepository.dataOrEmpty.single()
        assertEquals(accounts.rs, stored.noise!!.rs)
        waitFor { rows(main).map { it.text(R.id.account) } == listOf("bob") }
    }

    /** The account list's edit mode, from the main menu: [edit] runs in it, then it is closed. */
    private fun editMode(main: MainActivity, edit: () -> Unit) {
        shadowOf(main).clickMenuItem(R.id.edit)
        waitFor { rows(main).all { it.findViewById<View>(R.id.btn_edit)!!.isShown } }
        edit()
        closeEditMode(main)
        waitFor { !rows(main)[0].findViewById<View>(R.id.btn_edit)!!.isShown }
    }

    private fun row(main: MainActivity, account: String) = rows(main).first { it.text(R.id.account) == account }

    @Test
    fun a6EditModeReordersRenamesAndSetsAndRemovesAnAvatarAndRefreshShowsTheNewStatus() {
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putInt("tos_version", 2).commit()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_time_launch", false).commit()
        NasSignInRequests(accounts)
        AuthRepository.saveData(app, emptyList())
        val main = start()
        for (name in listOf("alice", "bob")) {
            accounts.addUser(name, "$name's password")
            addAccountByQrCode(main, accounts, address, name)
        }
        waitFor { rows(main).map { it.text(R.id.account) } == listOf("alice", "bob") }

        // Drag alice's row over bob's.
        editMode(main) { dragFirstOverSecond(main.findViewById(R.id.recycler_view)!!) }
        assertEquals(listOf("bob", "alice"), AuthRepository.loadData(app).map { it.account })
        assertEquals(listOf("bob", "alice"), rows(main).map { it.text(R.id.account) })

        // Rename alice and give her an avatar from the gallery, then remove it.
        editMode(main) {
            row(main, "alice").findViewById<View>(R.id.btn_edit)!!.performClick()
            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            waitFor { host.childFragmentManager.fragments.any { it is InputDialogFragment } }
            val rename = host.childFragmentManager.fragments.filterIsInstance<InputDialogFragment>().single()
            rename.input.setText(" Home ")
            (rename.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            pickAvatar(main, row(main, "alice").findViewById(R.id.edit_avatar)!!)
        }
        val alice = AuthRepository.loadData(app).first { it.account == "alice" }
        assertEquals("Home", alice.customName)
        assertEquals("Home", row(main, "alice").text(R.id.hostname))
        val avatar = alice.getAvatarFile(app)!!
        assertTrue(avatar.exists())
        editMode(main) { avatarOption(row(main, "alice").findViewById(R.id.edit_avatar)!!, 2) }
        assertNull(AuthRepository.loadData(app).first { it.account == "alice" }.avatarFileName)
        assertTrue(!avatar.exists())

        // The NAS ends its sessions and forgets the devices, so none resumes: a refresh shows it in alice's row.
        accounts.endSessions(forgetDevices = true)
        fun error() = row(main, "alice").findViewById<TextView>(R.id.error)!!.takeIf { it.isShown }?.text?.toString()
        assertNull(error())
        shadowOf(main).clickMenuItem(R.id.refresh)
        waitFor { error() == app.getString(R.string.auth_status_session_expired) }
    }
}
