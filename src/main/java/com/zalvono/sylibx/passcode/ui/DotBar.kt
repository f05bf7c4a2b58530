package com.zalvono.sylibx.passcode.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.zalvono.sylibx.passcode.R

/** A row of dots (attribute dot: how many) of which the first [setFilled] ones are filled. */
class DotBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val dotCount: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.DotBar)
        dotCount = a.getInt(R.styleable.DotBar_dot, 4)
        a.recycle()
        val size = resources.getDimensionPixelSize(R.dimen.dotbar_box_size)
        val padding = resources.getDimensionPixelSize(R.dimen.dotbar_padding)
        repeat(dotCount) {
            addView(ImageView(context).apply { setPadding(padding, padding, padding, padding) },
                LayoutParams(size + 2 * padding, size + 2 * padding))
        }
        setFilled(0)
    }

    fun setFilled(count: Int) {
        for (i in 0 until dotCount) {
            (getChildAt(i) as ImageView).setImageResource(
                if (i < count) R.drawable.dot_checked else R.drawable.dot_unchecked)
        }
    }
}
