package com.calneno.utils

import android.text.InputFilter
import android.text.Spanned

/** Rejects an edit that would leave more than digitsAfterZero digits after the decimal point. */
class DecimalDigitsInputFilter(private val digitsAfterZero: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val dot = result.indexOf('.')
        return if (dot >= 0 && result.length - dot - 1 > digitsAfterZero) "" else null
    }
}
