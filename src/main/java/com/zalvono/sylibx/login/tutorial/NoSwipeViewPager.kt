/*
 * A ViewPager that ignores drag gestures: both touch hooks pass events to the base class only
 * while the swipeable flag is true.
 */
package com.zalvono.sylibx.login.tutorial

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager : ViewPager {
    private var swipeable = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * While swipeable is false the && short-circuits, so the base class never sees the event and
     * nothing is intercepted; an IllegalArgumentException from the base call also yields false.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            swipeable && super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return swipeable && super.onTouchEvent(event)
    }
}
