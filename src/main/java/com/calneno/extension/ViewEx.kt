package com.calneno.extension

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.util.Patterns
import java.io.File

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** The trimmed text. */
fun EditText.getInputText(): String = text.toString().trim()

/** The trimmed text without the grouping commas of a displayed amount. */
fun EditText.getPlainText(): String = getInputText().replace(",", "")

fun EditText.isEmpty(): Boolean = getInputText().isEmpty()

/** True when no amount above zero is entered. */
fun EditText.isDecimalEmpty(): Boolean = getPlainText().toDoubleOrNull()?.let { it <= 0.0 } ?: true

fun EditText.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(getInputText()).matches()

/** The size in kilobytes. */
fun File.getFileSize(): Long = length() / 1024

fun WebView.loadHtmlData(html: String) {
    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
}
