// Stands in for what a phone's camera sees when it is held over a QR code on a screen or on paper: one
// preview frame in NV21 (the camera's default preview format), grey, with the code drawn black on white in
// its centre. zxing core encodes the text; the scanner's own decoder has to find and read it.
package standin.camera

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeScene {

    /** A [width] x [height] NV21 frame showing [text] as a QR code a third of the frame's shorter side. */
    fun previewFrame(text: String, width: Int, height: Int): ByteArray {
        val side = minOf(width, height) / 3
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, mapOf(EncodeHintType.MARGIN to 2))
        val left = (width - matrix.width) / 2
        val top = (height - matrix.height) / 2
        // The luminance plane, then the interleaved chroma plane at half resolution: 128 is no colour.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 0x60 else 0x80.toByte() }
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                frame[(top + y) * width + left + x] = if (matrix[x, y]) 0x10 else 0xf0.toByte()
            }
        }
        return frame
    }
}
