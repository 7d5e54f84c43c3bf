/*
 * Walks the app's start-up chain one activity at a time. Each hop builds the activity named by the
 * current intent's component, then advances the main looper in 200 ms steps, at most 50 times,
 * until that activity starts another. The last activity, the one that started nothing, is drawn
 * into a bitmap at its decor view's size. The backend is stopped in finally even if a hop throws.
 */
package com.calneno

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.calneno.AppTest.Companion.backendPort
import com.calneno.stub.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (see README): starts the backend stand-in, launches the app from its manifest's
 * launcher, follows the activities it starts, prints the one that shows and writes a screenshot of it
 * to target/start-screen.png. Left out of the ordinary test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = BackendServer.start(backendPort())
        try {
            val context = RuntimeEnvironment.getApplication()
            var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            var activity: Activity? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, intent).setup().get()
                println("Showing: ${type.simpleName}")
                // Reset so the outer loop ends unless the polling below finds a new intent.
                intent = null
                // Fifty steps of 200 ms give each screen about ten seconds of looper time; the
                // real 20 ms sleep lets work on other threads progress.
                for (i in 0 until 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                    Thread.sleep(20)
                    intent = shadowOf(activity).nextStartedActivity
                    if (intent != null) break
                }
            }
            val view = activity!!.window.decorView
            // coerceAtLeast(1) keeps createBitmap from failing when the view has a zero width or
            // height.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target/start-screen.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: ${activity.javaClass.name} -> ${out.absolutePath}")
        } finally {
            backend.stop()
        }
    }
}
