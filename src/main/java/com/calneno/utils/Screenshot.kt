package com.calneno.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.io.FileOutputStream

/**
 * Draws the activity's root view into a bitmap and saves it as a PNG in the cache dir, which the
 * FileProvider "com.calneno.provider" shares.
 */
object Screenshot {

    fun takeScreenshot(activity: Activity): File {
        val view = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(activity.cacheDir, "screenshot.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
