// Stands in for the image cropper library (com.canhub.cropper): its crop screen, without a UI. It crops the
// source image around its centre to the requested aspect ratio, scales it to the requested size, writes it to
// the output URI in the requested format and returns that URI (or the error) as its result.
package com.canhub.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class CropImageActivity : Activity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri? = intent.getParcelableExtra(CropImage.EXTRA_SOURCE)
        val output: Uri? = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT)
        try {
            val image = contentResolver.openInputStream(source!!).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("not an image: $source")
            val (ax, ay) = intent.getIntArrayExtra(CropImage.EXTRA_ASPECT) ?: intArrayOf(image.width, image.height)
            val width = minOf(image.width, image.height * ax / ay)
            val height = width * ay / ax
            var cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
            intent.getIntArrayExtra(CropImage.EXTRA_SIZE)?.let { (w, h) -> cropped = Bitmap.createScaledBitmap(cropped, w, h, true) }
            val format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(CropImage.EXTRA_FORMAT) ?: Bitmap.CompressFormat.JPEG.name)
            contentResolver.openOutputStream(output!!).use { cropped.compress(format, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), it!!) }
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT_URI, output))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e.message ?: e.toString()))
        }
        finish()
    }
}
