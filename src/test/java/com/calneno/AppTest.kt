package com.calneno

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.calneno.preferences.AppPreferenceManager
import com.calneno.stub.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Base of the tests that run the app's screens against the backend stand-in, which each test class
 * starts on the port of the app's base_url setting with a fresh store.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        const val DEALER = "9876543210"
        lateinit var backend: BackendServer

        /** The port of the app's base_url setting. */
        fun backendPort(): Int = Regex("name=\"base_url\"[^>]*>http://127.0.0.1:(\\d+)/").find(
            java.io.File("src/main/res/values/strings.xml").readText())!!.groupValues[1].toInt()

        /** Starts the stand-in with a fresh store; classes whose tests change the store call it before each test. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (::backend.isInitialized) backend.stop()
            backend = BackendServer.start(backendPort())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }

    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    val prefs: AppPreferenceManager get() = AppPreferenceManager(app)

    /** Stores a logged-in dealer, as OtpActivity does after a right OTP. */
    fun logIn(mobile: String = DEALER, name: String = "Ravi Hardware Stores") {
        prefs.userEmail = mobile
        prefs.userName = name
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent = Intent(app, type)): A =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** Runs the main looper (and waits for the stand-in's answers) until [done] holds. */
    fun waitFor(what: String = "condition", seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** Waits until [activity] starts another activity and returns its intent. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        waitFor("an activity to start") { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** Waits for a started intent that [match] accepts, passing over others (Home also asks for the notification permission). */
    fun startedWhere(what: String, match: (Intent) -> Boolean): Intent {
        var next: Intent? = null
        waitFor("$what to start") {
            next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)
            next != null
        }
        return next!!
    }

    /** Waits for an activity of [type] to be started. */
    fun started(type: Class<*>): Intent = startedWhere(type.simpleName) { it.component?.className == type.name }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
