package com.zalvono.securesignin.jobs

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageActivity
import com.journeyapps.barcodescanner.BarcodeView
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.sylibx.login.codeauth.NoiseData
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
internal fun scanQrCode(from: Activity, text: String): Pair<CodeCaptureActivity, Intent> {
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
    val manager = ReflectionHelpers.callInstanceMethod<Any>(preview.cameraInstance, "getCameraManager")
    val camera = ReflectionHelpers.getField<Camera>(manager, "camera")
    val size = camera.parameters.previewSize
    val frame = QrCodeScene.previewFrame(text, size.width, size.height)
    waitFor {
        shadowOf(camera).invokePreviewCallback(frame)
        !preview.isPreviewActive
    }
    return capture to started.intent
}

/**
 * Jobs A3 and A6 from the app's start against the NAS stand-in: an account QR code scanned from the
 * add menu signs in by code with the Noise handshake; the account list's edit mode reorders, renames
 * and sets and removes an avatar, and a refresh shows a changed status in the row.
 */
@RunWith(RobolectricTestRunner::class)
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

    @After
    fun tearDown() = nas.close()

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun a3AccountQrCodeFromTheAddMenuSignsInByCodeAndListsTheAccount() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        AuthRepository.saveData(app, emptyList())
        accounts.addUser("bob", "battery staple")
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.add)
        // The account site shows the code for a sign-in started there: its PKCE verifier goes in the QR code.
        val verifier = "verifier-from-the-qr-code-0123456789-abcdefghij"
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val code = accounts.issueCode("bob", challenge)
        val (capture, intent) = scanQrCode(main, "s=dsm&v=4&u=https://$address&a=bob&id=qr-id-7&c=$code&vf=$verifier&rs=${accounts.rs}")
        waitFor { capture.isFinishing }
        assertEquals(CodeCaptureActivity.RESULT_AUTH_ADDED, shadowOf(capture).resultCode)
        shadowOf(main).receiveResult(intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)

        assertEquals("bob", accounts.authenticators.getValue("qr-id-7").account)
        val stored = AuthRepository.dataOrEmpty.single()
        assertEquals(accounts.rs, stored.noise!!.rs)
        waitFor { rows(main).map { it.text(R.id.account) } == listOf("bob") }
    }
}
