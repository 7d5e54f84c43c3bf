package com.calneno.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be switched off with disableScroll(true); pages can still be changed
 * from code.
 */
class CustomViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var isScrollDisabled = false

    fun disableScroll(disable: Boolean) {
        isScrollDisabled = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return !isScrollDisabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return !isScrollDisabled && super.onTouchEvent(ev)
    }
}
