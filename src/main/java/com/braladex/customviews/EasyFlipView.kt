package com.braladex.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Shows one of its two children at a time; flipTheView() turns it over to the other side.
 */
class EasyFlipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var flipDuration = 400L
    private var flipEnabled = true
    private var frontShowing = true

    fun setFlipDurationInMs(duration: Int) {
        flipDuration = duration.toLong()
    }

    fun setFlipEnabled(enabled: Boolean) {
        flipEnabled = enabled
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        showSide()
    }

    fun flipTheView() {
        if (!flipEnabled || childCount < 2) return
        if (!isAttachedToWindow) {
            frontShowing = !frontShowing
            showSide()
            return
        }
        animate().rotationY(90f).setDuration(flipDuration / 2).withEndAction {
            frontShowing = !frontShowing
            showSide()
            rotationY = -90f
            animate().rotationY(0f).setDuration(flipDuration / 2).start()
        }.start()
    }

    private fun showSide() {
        if (childCount < 2) return
        getChildAt(0).visibility = if (frontShowing) View.VISIBLE else View.GONE
        getChildAt(1).visibility = if (frontShowing) View.GONE else View.VISIBLE
    }
}
