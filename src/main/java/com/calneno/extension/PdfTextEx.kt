package com.calneno.extension

import android.graphics.Typeface
import android.view.Gravity
import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView

fun PDFTextView.bold() {
    view.setTypeface(view.typeface, Typeface.BOLD)
}

fun PDFTextView.italic() {
    view.setTypeface(view.typeface, Typeface.ITALIC)
}

fun PDFTextView.center() {
    view.gravity = Gravity.CENTER_HORIZONTAL
}

fun PDFTextView.right() {
    view.gravity = Gravity.END
}
