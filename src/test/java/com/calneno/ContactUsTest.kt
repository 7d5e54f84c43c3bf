/*
 * Drives, through Robolectric, the contact form that HomeActivity shows in its frame after a
 * drawer tap. It checks what the stub backend stores and which intents the form starts. Each test
 * first calls openContactUs, which logs in, grants the notification permission, opens the form and
 * returns both the activity and the form's root view, so later lookups work on that view. The
 * backend store is also used by the app's requests, so every read of it takes the store's lock.
 */
package com.calneno

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calneno.activity.HomeActivity
import com.calneno.fragment.ContactUsFragment
import com.calneno.fragment.ContactUsUpdatedFragment
import com.calneno.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J31: the contact form from the drawer, its checks and its call and social buttons. */
class ContactUsTest : AppTest() {

    @Test
    fun enquiryIsStoredAndHomeShowsAgain() {
        val (home, form) = openContactUs()
        form.findViewById<EditText>(R.id.etName).setText("Ravi Kumar")
        form.findViewById<EditText>(R.id.etPhoneNumber).setText("9822012345")
        form.findViewById<EditText>(R.id.etDescription).setText("Please send the new price list")
        form.findViewById<View>(R.id.btnSend).performClick()

        // The store is read only after the form gives way to HomeFragment, the sign that the send
        // has ended.
        waitFor("the answer") { home.supportFragmentManager.findFragmentById(R.id.frame) is HomeFragment }
        assertEquals("Thank you, we will contact you soon", toast())
        val enquiry = synchronized(backend.store()) { backend.store().enquiries.last() }
        // Date is dropped before comparing because its value is set at send time; Email holds the
        // logged-in DEALER rather than any typed field.
        assertEquals(mapOf("Name" to "Ravi Kumar", "Email" to DEALER, "Phone" to "9822012345",
            "Description" to "Please send the new price list"), enquiry - "Date")
    }

    @Test
    fun phoneNeedsTenDigitsAndDescriptionIsRequired() {
        val (home, form) = openContactUs()
        // The count is taken before any click, so the last line can show that neither invalid
        // click added an enquiry.
        val stored = synchronized(backend.store()) { backend.store().enquiries.size }
        val phone = form.findViewById<EditText>(R.id.etPhoneNumber)
        val description = form.findViewById<EditText>(R.id.etDescription)
        phone.setText("98220")
        form.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("Please enter valid phone number", phone.error)
        assertEquals("Please enter description", description.error)

        // Nine digits still fail the ten-digit check, while a filled description now passes.
        phone.setText("982201234")
        description.setText("Price list")
        // The errors are cleared by hand so that only the next click can set them again; a null
        // description error afterwards shows its check passed.
        phone.error = null
        description.error = null
        form.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("Please enter valid phone number", phone.error)
        assertNull(description.error)
        // This gives a send that must not happen time to run before the frame and the store are
        // checked.
        Thread.sleep(300)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame) is ContactUsFragment)
        assertEquals(stored, synchronized(backend.store()) { backend.store().enquiries.size })
    }

    @Test
    fun callAndSocialButtonsStartTheirIntents() {
        val (home, form) = openContactUs()
        // With CALL_PHONE granted, the number tap is expected to start ACTION_CALL itself.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        form.findViewById<View>(R.id.tvPhone).performClick()
        val call = nextStarted(home)
        assertEquals(Intent.ACTION_CALL to "tel:18005550199", call.action to call.dataString)

        val links = mapOf(R.id.ivFacebook to "https://www.facebook.com/exampledealer/",
            R.id.ivTwitter to "https://twitter.com/exampledealer/",
            R.id.ivLinkedIn to "https://in.linkedin.com/company/example-dealer/",
            R.id.ivInstagram to "https://www.instagram.com/example_dealer/",
            R.id.ivYoutube to "https://www.youtube.com/user/exampledealer")
        // mapOf keeps insertion order, so the buttons are tapped in the listed order and each
        // nextStarted matches the click just made.
        for ((button, url) in links) {
            form.findViewById<View>(button).performClick()
            val view = nextStarted(home)
            assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
        }
    }

    @Test
    fun updatedContactPageShowsWhenOpened() {
        logIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = launch(HomeActivity::class.java)
        // The page is handed to showFragment directly; the check is that it sets the toolbar title
        // to the contact-us menu string.
        home.showFragment(ContactUsUpdatedFragment())
        waitFor("the page") { home.supportFragmentManager.findFragmentById(R.id.frame)?.view != null }
        assertEquals(home.getString(R.string.menu_contctus), home.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    }

    private fun openContactUs(): Pair<HomeActivity, View> {
        logIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = launch(HomeActivity::class.java)
        home.drawerHeader.findViewById<View>(R.id.llContactUs).performClick()
        // The view is captured inside the wait, so the one returned is the view the fragment had
        // created once the condition held.
        var form: View? = null
        waitFor("the contact form") {
            form = (home.supportFragmentManager.findFragmentById(R.id.frame) as? ContactUsFragment)?.view
            form != null
        }
        return home to form!!
    }
}
