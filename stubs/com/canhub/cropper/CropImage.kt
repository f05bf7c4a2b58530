// Stands in for the image cropper library (com.canhub.cropper): no registry here serves a version with the
// builder API the app calls (CropImage.activity(...).start, getActivityResult, getPickImageChooserIntent).
// Its crop screen is CropImageActivity, which crops the picked image to the requested shape without a UI.
package com.canhub.cropper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment

object CropImage {
    const val PICK_IMAGE_CHOOSER_REQUEST_CODE = 200
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    internal const val EXTRA_SOURCE = "com.canhub.cropper.SOURCE"
    internal const val EXTRA_OUTPUT = "com.canhub.cropper.OUTPUT"
    internal const val EXTRA_FORMAT = "com.canhub.cropper.FORMAT"
    internal const val EXTRA_QUALITY = "com.canhub.cropper.QUALITY"
    internal const val EXTRA_ASPECT = "com.canhub.cropper.ASPECT"
    internal const val EXTRA_SIZE = "com.canhub.cropper.SIZE"
    internal const val EXTRA_RESULT_URI = "com.canhub.cropper.RESULT_URI"
    internal const val EXTRA_ERROR = "com.canhub.cropper.ERROR"

    fun activity(uri: Uri?) = ActivityBuilder(uri)

    /** The crop screen's result, or null when [data] is not one. */
    fun getActivityResult(data: Intent?): ActivityResult? {
        if (data == null || !(data.hasExtra(EXTRA_RESULT_URI) || data.hasExtra(EXTRA_ERROR))) return null
        @Suppress("DEPRECATION")
        return ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI), data.getStringExtra(EXTRA_ERROR)?.let { Exception(it) })
    }

    /** A chooser of the apps that can pick an image. */
    fun getPickImageChooserIntent(context: Context, title: CharSequence, includeDocuments: Boolean, includeCamera: Boolean): Intent =
        Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title)

    class ActivityResult(val uriContent: Uri?, val error: Exception?)

    /** The crop options; the ones that only style a crop screen are accepted and have no effect here. */
    class ActivityBuilder internal constructor(private val source: Uri?) {
        private val intent = Intent().putExtra(EXTRA_SOURCE, source)

        fun setOutputUri(uri: Uri) = apply { intent.putExtra(EXTRA_OUTPUT, uri) }
        fun setOutputCompressFormat(format: Bitmap.CompressFormat) = apply { intent.putExtra(EXTRA_FORMAT, format.name) }
        fun setOutputCompressQuality(quality: Int) = apply { intent.putExtra(EXTRA_QUALITY, quality) }
        fun setAspectRatio(x: Int, y: Int) = apply { intent.putExtra(EXTRA_ASPECT, intArrayOf(x, y)) }
        fun setRequestedSize(width: Int, height: Int) = apply { intent.putExtra(EXTRA_SIZE, intArrayOf(width, height)) }
        fun setCropShape(shape: CropImageView.CropShape) = this
        fun setActivityMenuIconColor(color: Int) = this
        fun setAllowFlipping(allow: Boolean) = this
        fun setAllowCounterRotation(allow: Boolean) = this
        fun setInitialCropWindowPaddingRatio(ratio: Float) = this
        fun setMinCropResultSize(width: Int, height: Int) = this
        fun setAutoZoomEnabled(enabled: Boolean) = this
        fun setCropMenuCropButtonIcon(drawableRes: Int) = this
        fun setCropMenuCropButtonTitle(title: CharSequence) = this

        fun start(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(Intent(intent).setClass(context, CropImageActivity::class.java), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
