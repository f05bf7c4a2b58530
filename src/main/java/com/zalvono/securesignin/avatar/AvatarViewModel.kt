/*
 * Runs the avatar change flow: a dialog offers camera, gallery or removal, and each photo source
 * ends in the cropper, whose oval 1:1 output is rewritten as PNG and posted on avatarUpdatedUri.
 * The host fragment must forward its activity and permission results to onActivityResult and
 * onRequestPermissionsResult, which route them by request code. For the camera, launchCamera
 * creates a temp file, stores its file URI in cameraOutputUri and shares it with the camera app
 * through FileProvider. handleCrop later deletes that file and revokes the grants. When no avatar
 * is set and the backup is near its limit, a warning is shown first.
 */
package com.zalvono.securesignin.avatar

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageView
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.ui.SingleLiveEvent
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.apache.commons.io.FileUtils

class AvatarViewModel(application: Application) : AndroidViewModel(application) {

    private val context get() = getApplication<Application>()
    /**
     * Receives the content URI of the finished crop. It is also set when the cropper returns no
     * content URI, so it can carry null.
     */
    val avatarUpdatedUri: MutableLiveData<Uri> = SingleLiveEvent<Uri>()
    var isAvatarDeleted: MutableLiveData<Boolean> = SingleLiveEvent(false)
    /**
     * Set to true only when the user confirms the backup warning; in that case capture is not
     * started from here.
     */
    var launchCamera: MutableLiveData<Boolean> = SingleLiveEvent(false)
    var pickPhoto: MutableLiveData<Boolean> = SingleLiveEvent(false)

    /**
     * Shared between launchCamera, which sets it before the camera starts, and handleCrop, which
     * deletes the file and clears it.
     */
    private var cameraOutputUri: Uri? = null

    /**
     * Routes results by request code. Crop results pass the first check even when not OK, so that
     * handleCrop can report cropper errors.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?, fragment: Fragment) {
        // A cancelled pick or capture ends here, so a camera capture file is only deleted
        // once a crop result arrives.
        if (resultCode != Activity.RESULT_OK && requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) return

        when (requestCode) {
            CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE -> beginCrop(resultData?.data, fragment)
            // A capture that uses EXTRA_OUTPUT returns no data URI, so the stored file URI is
            // cropped instead.
            REQUEST_CAMERA -> beginCrop(cameraOutputUri, fragment)
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> handleCrop(resultCode, resultData, fragment)
        }
    }

    private fun beginCrop(source: Uri?, fragment: Fragment) {
        if (source == null) return
        // The crop output goes to a fresh temp file named like avatar123.tmp in the internal
        // cache. handleCrop later overwrites this file.
        val destination = Uri.fromFile(File.createTempFile("avatar", ".tmp", context.cacheDir))
        CropImage.activity(source)
            .setActivityMenuIconColor(ContextCompat.getColor(fragment.requireContext(), R.color.textColorF1))
            .setOutputUri(destination)
            .setAllowFlipping(false).setAllowCounterRotation(true)
            .setOutputCompressQuality(80).setOutputCompressFormat(Bitmap.CompressFormat.PNG)
            .setInitialCropWindowPaddingRatio(0F).setMinCropResultSize(100, 100)
            .setAutoZoomEnabled(false).setRequestedSize(120, 120)
            .setCropMenuCropButtonIcon(R.drawable.ic_notification_approve)
            .setCropMenuCropButtonTitle(context.getString(R.string.str_done))
            .setCropShape(CropImageView.CropShape.OVAL)
            .setAspectRatio(1, 1)
            .start(context, fragment)
    }

    private fun handleCrop(resultCode: Int, resultData: Intent?, fragment: Fragment) {
        // A missing crop result returns before the cleanup step, so the capture file and its
        // grants stay in place.
        val result = CropImage.getActivityResult(resultData) ?: return

        // Delete the temporary camera capture
        cameraOutputUri?.run {
            toFile().delete()
            // getUriForFile rebuilds the same content URI from the stored path, so it matches the
            // one granted in launchCamera.
            context.revokeUriPermission(FileProvider.getUriForFile(context, Constant.FILE_PROVIDER_AUTHORITY, toFile()), FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION)
            // Clearing this keeps a later gallery crop from deleting the old path again.
            cameraOutputUri = null
        }

        when (resultCode) {
            Activity.RESULT_OK -> {
                // Re-encode the cropped image as PNG
                result.uriContent?.let {
                    val bos = ByteArrayOutputStream()
                    // Decodes the crop output and writes it back to the same file as PNG. The
                    // quality value of 100 has no effect on PNG, which is lossless.
                    val bitmap = BitmapFactory.decodeFile(it.path)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                    val bitmapData = bos.toByteArray()
                    FileUtils.writeByteArrayToFile(it.toFile(), bitmapData)
                }

                avatarUpdatedUri.value = result.uriContent
            }
            CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                // an error occurred
                result.error?.message?.let {
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle(R.string.error)
                        .setMessage(it)
                        .setPositiveButton(R.string.str_ok, null)
                        .show()
                }
            }
        }
    }

    private fun launchCamera(fragment: Fragment) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Returns silently when no app can handle image capture.
        takePictureIntent.resolveActivity(context.packageManager) ?: return

        val photoFile = try {
            // createTempFile adds random digits after the timestamp prefix, so two captures in the
            // same second still get distinct files.
            File.createTempFile(
                "JPEG_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}_",
                ".jpg", context.externalCacheDir).also { cameraOutputUri = Uri.fromFile(it) }
        } catch (ex: Exception) {
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.error)
                .setMessage(ex.message)
                .show()
            return
        }

        val photoURI = FileProvider.getUriForFile(context, Constant.FILE_PROVIDER_AUTHORITY, photoFile)
        // These grants are revoked in handleCrop once the crop finishes.
        addReadWriteUriPermission(context, photoURI, takePictureIntent)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        fragment.startActivityForResult(takePictureIntent, REQUEST_CAMERA)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, fragment: Fragment) {
        // An empty result means the request was cancelled
        if (requestCode != REQUEST_CAMERA_PERMISSION || grantResults.isEmpty()) return
        // Only CAMERA is requested, so the first entry holds its result.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera(fragment)
        } else {
            // permission denied
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.error_avatar_cam_denied))
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package URI opens this app's details screen in system settings, where
                    // the user can grant the camera permission.
                    val uri = Uri.fromParts("package", fragment.requireContext().packageName, null)
                    uri?.let {
                        intent.data = uri
                        fragment.startActivity(intent)
                    }
                }
                .create()
                .show()
        }
    }

    /**
     * Without a camera, the user only sees a toast. Without the permission, the request's answer
     * comes back through onRequestPermissionsResult, which then calls launchCamera.
     */
    fun useCamera(fragment: Fragment) {
        val packageManager = context.packageManager
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(context, context.getString(R.string.capture_camera_can_not_open_camera_desc), Toast.LENGTH_SHORT).show()
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            } else {
                launchCamera(fragment)
            }
        }
    }

    fun fromPhotos(fragment: Fragment) {
        // The picked image comes back under PICK_IMAGE_CHOOSER_REQUEST_CODE and is passed on to
        // beginCrop.
        fragment.startActivityForResult(CropImage.getPickImageChooserIntent(context,
            context.getString(R.string.pick_image_intent_chooser_title), false, false),
            CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
    }

    fun onAvatarClick(fragment: Fragment, isImageSet: Boolean) {
        val fragmentContext = fragment.context ?: return
        AlertDialog.Builder(fragmentContext).apply {
            // The list index decides the action: 0 is the camera, 1 is the gallery and 2 flags
            // deletion. The item list depends on isImageSet.
            setItems(if (isImageSet) R.array.avatar_options else R.array.avatar_options_no_photo) { _, which ->
                when (which) {
                    0 -> {
                        // The backup limit is checked only when no avatar is set yet.
                        if (!isImageSet && isSoftLimitWillExceeded(fragmentContext))
                            warnAvatarWillNotBeBackedUp(fragment) { launchCamera.value = true }
                        else
                            useCamera(fragment)
                    }
                    1 -> {
                        if (!isImageSet && isSoftLimitWillExceeded(fragmentContext))
                            warnAvatarWillNotBeBackedUp(fragment) { pickPhoto.value = true }
                        else
                            fromPhotos(fragment)
                    }
                    2 -> isAvatarDeleted.value = true
                }
            }
        }.create().show()
    }

    /**
     * Reserves 71,680 bytes for the avatar. For example, with a 1,000,000 byte maximum, any
     * current backup size above 928,320 returns true.
     */
    private fun isSoftLimitWillExceeded(context: Context): Boolean {
        return AppBackupManager.getCurrentBackupSize(context) > AppConfig.maxBackupSize - MAX_SIZE_FOR_A_AVATAR_BYTES
    }

    private fun warnAvatarWillNotBeBackedUp(fragment: Fragment, action: () -> Unit) {
        // The action runs only through this listener, which is handed to showAlertDialog.
        val listener = DialogInterface.OnClickListener { _, _ -> action() }
        with(ActivityExt) {
            fragment.requireActivity().showAlertDialog(R.string.backup_msg_exceed_soft_limit,
                R.string.backup_msg_exceed_soft_limit_title, listener)
        }
    }

    companion object {
        private const val MAX_SIZE_FOR_A_AVATAR_BYTES = 70 * 1024
        /**
         * Request codes 128 and 129 are matched in onActivityResult and
         * onRequestPermissionsResult.
         */
        private const val REQUEST_CAMERA = 0x80
        private const val REQUEST_CAMERA_PERMISSION = 0x81

        // Lets every app that can handle the intent read and write the given URI
        private fun addReadWriteUriPermission(context: Context?, uri: Uri?, intent: Intent?) {
            if (context == null || uri == null || intent == null) return
            val flags = FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION
            val packageManager = context.packageManager
            // Grants cover every activity that matches the capture intent under
            // MATCH_DEFAULT_ONLY, because the chooser may pick any of them.
            val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri, flags)
            }
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
