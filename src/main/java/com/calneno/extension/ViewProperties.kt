package com.calneno.extension

import android.view.View
import android.widget.EditText
import java.io.File

val EditText.inputText: String
    get() = getInputText()

val EditText.plainText: String
    get() = getPlainText()

/** The size in bytes. */
val File.fileSize: Long
    get() = length()

fun show(view: View) = view.show()

fun hide(view: View) = view.hide()

fun isEmpty(editText: EditText): Boolean = editText.isEmpty()
