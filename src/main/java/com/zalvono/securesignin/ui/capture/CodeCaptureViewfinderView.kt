/*
 * Draws the scanner's dimmed mask with a rounded square window cut out, in place of the library's
 * default viewfinder drawing. onLayout reads the sizing dimens, and onDraw recomputes the square
 * through refreshSizes, then fills everything outside the rounded clip with maskColor. Result
 * bitmaps are never drawn.
 */
package com.zalvono.securesignin.ui.capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import com.journeyapps.barcodescanner.ViewfinderView
import com.zalvono.securesignin.R
import kotlin.math.min

class CodeCaptureViewfinderView(context: Context, attrs: AttributeSet): ViewfinderView(context, attrs) {

    private val clipPath = Path()
    private val frame = Rect(0, 0, 0, 0)

    private var isTablet = true
    private var offset = 0
    private var margin = 0
    private var actionBarSize = 0
    private var cornerRadius = 0f

    override fun refreshSizes() {
        // Tablets use half the view height; phones use the smaller inset side, e.g. 1080x1920 with
        // margin 48 gives min(984, 1824) = 984.
        val sideSize = if (isTablet) {
            height / 2
        } else {
            min(width - margin * 2, height - margin * 2)
        }
        frame.left = (width - sideSize)/2
        frame.right = frame.left + sideSize
        // Centers the square in the height left after actionBarSize, which stays 0 here, and
        // offset, e.g. (1920 - 0 - 984 - 100) / 2 = 418.
        frame.top = (height - actionBarSize - sideSize - offset)/ 2
        frame.bottom = frame.top + sideSize
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // A nonzero is_sw600dp dimen marks a tablet layout.
        isTablet = resources.getDimension(R.dimen.is_sw600dp) != 0f
        offset = resources.getDimension(R.dimen.view_finder_bottom_margin).toInt()
        margin = resources.getDimension(R.dimen.view_finder_horizontal_margin).toInt()
        cornerRadius = resources.getDimension(R.dimen.view_finder_conner_radius)
    }

    override fun onDraw(canvas: Canvas) {
        // frame starts as 0x0, so nothing is drawn until refreshSizes has given it a height.
        if(frame.height()==0) {
            return
        }

        refreshSizes()

        clipPath.reset()
        clipPath.addRoundRect(frame.left.toFloat(), frame.top.toFloat(), frame.right.toFloat(), frame.bottom.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.run {
            // Clipping out the rounded path keeps the window clear while the full-view rectangle
            // paints only the area around it.
            clipOutPath(clipPath)
            paint.color = maskColor
            drawRect(0f, 0f, this@CodeCaptureViewfinderView.width.toFloat(), this@CodeCaptureViewfinderView.height.toFloat(), paint)
        }
    }

    override fun drawResultBitmap(result: Bitmap?) {}

}
