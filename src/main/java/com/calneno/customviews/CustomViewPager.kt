// Stand-in for the app's CustomViewPager (missing from the sources): a ViewPager whose swiping can be
// switched off with disableScroll(true); pages can still be changed from code.
package com.calneno.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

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
