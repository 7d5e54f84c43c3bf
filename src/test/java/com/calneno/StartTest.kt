/*
 * Checks a first start outside AppTest, without logging in. Splash starts nothing during setup
 * and, after one second of main-looper time, hands over to Welcome, whose login button exists. A
 * second test destroys Welcome and then checks that the flip view inside its progress dialog stays
 * still across two 300 ms spans of looper time.
 */
package com.calneno

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import com.calneno.activity.SplashActivity
import com.calneno.activity.login.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsSplashThenWelcome() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Nothing is started during setup, so the hand-over to Welcome is delayed work on the main
        // looper.
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, next).setup().get()
        assertNotNull(welcome.findViewById<Button>(R.id.btnWlcLogin))
    }

    @Test
    fun loaderStopsFlippingOnceItsScreenIsDestroyed() {
        val screen = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val flip = screen.get().customProgressDialog.findViewById<ViewGroup>(R.id.easy_FlipView)
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The first child's visibility is sampled between two idles; a flip that was still running
        // would change it.
        val side = flip.getChildAt(0).visibility
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(side, flip.getChildAt(0).visibility)
    }
}
