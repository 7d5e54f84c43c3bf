/*
 * Drives the sign-in screens end to end under Robolectric. Each test launches a screen, fills its
 * fields and clicks, then checks what the backend store holds, what the shared preferences hold,
 * which toast or field error appeared and which activity was started next. The private helpers
 * wrap view lookups and clicks by id, and opened follows started intents until a wanted screen
 * appears, so screens in between do not matter. Server replies arrive asynchronously and are
 * awaited with waitFor on a toast or a view's visibility. Local validation results are asserted
 * right after the click. Both wrong-OTP cases type a code that differs from the one the backend
 * last issued.
 */
package com.calneno

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.calneno.activity.ChangePasswordActivity
import com.calneno.activity.DealerLoginActivity
import com.calneno.activity.EditProfileActivity
import com.calneno.activity.ForgotPasswordActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.NotificationsActivity
import com.calneno.activity.RegisterActivity
import com.calneno.activity.SignUpLoginActivity
import com.calneno.activity.SplashActivity
import com.calneno.activity.WebViewActivity
import com.calneno.activity.login.LoginActivity
import com.calneno.activity.login.NewRegisterActivity
import com.calneno.activity.login.OtpActivity
import com.calneno.activity.login.WelcomeActivity
import com.calneno.fragment.LoginFragment
import com.google.android.material.navigation.NavigationView
import `in`.aabhasjindal.otptextview.OtpTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Start, OTP login, registration, logout and the e-mail/GSTIN/password screens (J1-J9). */
class SignInTest : AppTest() {
    /**
     * Kept in one field so the setter and the clearer use the identical key.
     */
    private val exportFlags = "robolectric.validateReceiverExportFlags"

    /** Registering a receiver then throws as on Android 14+ for this app's target SDK. */
    @Before
    fun checkReceiverExportFlags() {
        System.setProperty(exportFlags, "true")
    }

    @After
    fun stopCheckingReceiverExportFlags() {
        // System properties are shared by the whole JVM, so without clearing, test classes run
        // later in the same process would also run with the check.
        System.clearProperty(exportFlags)
    }

    /**
     * getLaunchIntentForPackage yields null when the manifest declares no launcher activity; the
     * !! turns that into an immediate failure instead of a null intent handed to Splash.
     */
    private fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Waits until [activity] (or a screen it led to) starts [type]; other started screens are passed over. */
    private fun opened(activity: Activity, type: Class<out Activity>): Intent {
        var next = nextStarted(activity)
        // An intent without a component has a null class name and never matches, so implicit
        // intents are skipped as well; the matching intent is returned for launch to build.
        while (next.component?.className != type.name) next = nextStarted(activity)
        return next
    }

    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /**
     * performClick runs the listener synchronously on the test thread; its boolean result is
     * returned but no caller checks it.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Null when the field has no error, so an assertEquals against a message then fails on null
     * rather than throwing.
     */
    private fun error(activity: Activity, id: Int): String? = activity.findViewById<EditText>(id).error?.toString()

    /** Taps the link of a text view whose span covers exactly [label]. */
    private fun clickLink(view: TextView, label: String) {
        val s = view.text as Spanned
        // first throws NoSuchElementException when no span covers exactly label, so a span over a
        // longer phrase does not count; onClick is called directly, bypassing touch handling.
        s.getSpans(0, s.length, ClickableSpan::class.java)
            .first { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() == label }.onClick(view)
    }

    /**
     * Reads under the store's monitor, so the read cannot interleave with code that locks the same
     * object; dealer(mobile) is used where the dealer must exist.
     */
    private fun deviceIdOf(mobile: String): String = synchronized(backend.store()) { backend.store().dealer(mobile).DeviceId }

    /**
     * Unlike deviceIdOf, this yields null when no dealer has that mobile; callers add !! where a
     * row is expected, so a missing registration fails there.
     */
    private fun dealerOf(mobile: String) = synchronized(backend.store()) { backend.store().dealers.firstOrNull { it.Mobile == mobile } }

    // J1
    @Test
    fun startWithStoredDealerSendsTokenAndOpensHome() {
        // A stored session must exist before Splash starts, so the start takes the signed-in path
        // to Home.
        logIn()
        val splash = launch(SplashActivity::class.java, launcher())
        opened(splash, HomeActivity::class.java)
        // Checked first so the equality below cannot pass with two empty strings.
        assertTrue(prefs.firebaseToken.isNotEmpty())
        assertEquals(prefs.firebaseToken, deviceIdOf(DEALER))
    }

    @Test
    fun startWithOtherStoredIdClearsSessionAndPushOpensHome() {
        // A signed-in session whose identity is not the seeded dealer's, plus a one-item cart, so
        // the reset shows in every field checked below.
        prefs.userEmail = "ravi@ravihardware.example"
        prefs.userName = "Ravi Hardware Stores"
        prefs.versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        prefs.cartItems = """[{"ItemCode":"EL-WM-200"}]"""
        val splash = launch(SplashActivity::class.java, launcher())
        // Splash rejects this session and sends the user to Login.
        opened(splash, LoginActivity::class.java)
        assertEquals("", prefs.userEmail)
        assertEquals("", prefs.userName)
        assertEquals("0", prefs.cartCount)

        // A push's extras skip the session check and go to Home with the payload.
        val push = launcher().putExtra("body", "Your order 5001 is dispatched").putExtra("message", "Order dispatched")
            .putExtra("docentry", "5001").putExtra("dbid", "ELEC").putExtra("refid", "77").putExtra("templatename", "ORDER_DISPATCHED")
        // The session was cleared just above, yet Home is reached, so these extras bypass the
        // login redirect; Home's intent carries message, docentry and dbid onward.
        val home = opened(launch(SplashActivity::class.java, push), HomeActivity::class.java)
        assertEquals("Order dispatched", home.getStringExtra("message"))
        assertEquals("5001", home.getStringExtra("docentry"))
        assertEquals("ELEC", home.getStringExtra("dbid"))
        // Home started with that same intent forwards docentry to Notifications.
        val notifications = opened(launch(HomeActivity::class.java, home), NotificationsActivity::class.java)
        assertEquals("5001", notifications.getStringExtra("docentry"))

        // An XML body carries the message, a numeric item code and the category.
        val xml = launcher().putExtra("body", "<Message>New welder</Message><ItemCode>1001</ItemCode><CategoryId>Electrodes</CategoryId>")
        // The body is read by its tags: Message becomes message, ItemCode becomes itemCode and
        // CategoryId keeps its name.
        val deepLink = opened(launch(SplashActivity::class.java, xml), HomeActivity::class.java)
        assertEquals("New welder", deepLink.getStringExtra("message"))
        assertEquals("1001", deepLink.getStringExtra("itemCode"))
        assertEquals("Electrodes", deepLink.getStringExtra("CategoryId"))
    }

    // J2
    @Test
    fun logInWithMobileAndOtpOpensHome() {
        // There is no logIn here, so a first start goes Splash, Welcome, Login.
        val splash = launch(SplashActivity::class.java, launcher())
        // opened returns only the intent; launch then builds the activity it names, as every step
        // of this flow does.
        val welcome = launch(WelcomeActivity::class.java, opened(splash, WelcomeActivity::class.java))
        click(welcome, R.id.btnWlcLogin)
        val login = launch(LoginActivity::class.java, opened(welcome, LoginActivity::class.java))
        text(login, R.id.etLoginMobile, DEALER)
        click(login, R.id.btnLoginOtp)
        val toOtp = opened(login, OtpActivity::class.java)

        val otp = launch(OtpActivity::class.java, toOtp)
        // lastOtp reads the code produced by the request made at the click above, so it has to
        // follow that click.
        otp.findViewById<OtpTextView>(R.id.etLegalOTP).setOTP(backend.lastOtp(DEALER))
        click(otp, R.id.btnOtpVerify)
        opened(otp, HomeActivity::class.java)
        // After OTP login, userEmail holds the mobile number, not an email address.
        assertEquals(DEALER, prefs.userEmail)
        assertEquals("Ravi Hardware Stores", prefs.userName)
        assertEquals(prefs.firebaseToken, deviceIdOf(DEALER))
    }

    @Test
    fun loginAndOtpScreensRejectBadInput() {
        val login = launch(LoginActivity::class.java)
        // Five digits fail local validation, so the toast is asserted at once with no wait.
        text(login, R.id.etLoginMobile, "98765")
        click(login, R.id.btnLoginOtp)
        assertEquals("Please enter valid phone number", toast())

        // Ten digits pass the local check but the backend does not know the number; its refusal
        // arrives asynchronously, hence waitFor.
        text(login, R.id.etLoginMobile, "9000000001")
        click(login, R.id.btnLoginOtp)
        waitFor("unknown number") { toast() == "Mobile number not registered" }
        // Null means no activity was started since the last read, so the refusal kept the user on
        // Login.
        assertNull(shadowOf(login).nextStartedActivity)

        text(login, R.id.etLoginMobile, DEALER)
        click(login, R.id.btnLoginOtp)
        // Built directly instead of through launch to keep the controller, which the end of the
        // test uses to destroy the screen.
        val controller = Robolectric.buildActivity(OtpActivity::class.java, opened(login, OtpActivity::class.java)).setup()
        val otp = controller.get()
        val field = otp.findViewById<OtpTextView>(R.id.etLegalOTP)
        // Two digits are rejected locally before any request is made.
        field.setOTP("12")
        click(otp, R.id.btnOtpVerify)
        assertEquals("Please enter a valid OTP", toast())

        // Always a wrong code: if the real one is "0000" the test types "1111", otherwise "0000".
        field.setOTP(if (backend.lastOtp(DEALER) == "0000") "1111" else "0000")
        click(otp, R.id.btnOtpVerify)
        waitFor("wrong OTP") { toast() == "Invalid OTP" }
        // A rejected OTP leaves no session behind.
        assertEquals("", prefs.userEmail)
        // Leaving the screen unregisters its SMS receiver.
        controller.pause().stop().destroy()
    }

    // J3
    @Test
    fun registerRequestOpensLoginAndLinksOpenPages() {
        val reg = launch(NewRegisterActivity::class.java)
        text(reg, R.id.etRegName, "Sunil Patil")
        text(reg, R.id.etRegLegalName, "Patil Traders")
        text(reg, R.id.etRegGst, "27AABCP1234Q1Z9")
        text(reg, R.id.etRegPhone, "9812345670")
        // All four fields are well formed, so the request reaches the backend.
        click(reg, R.id.btnRegisterSubmit)
        opened(reg, LoginActivity::class.java)
        assertEquals("Registration submitted. We will contact you after verification", toast())
        // The backend saved the request with Pending status, found here by the phone number typed
        // above.
        assertEquals("Pending", dealerOf("9812345670")!!.Status)
        // The form is cleared after success, while a refusal keeps the input (see the next test).
        assertEquals("", reg.findViewById<EditText>(R.id.etRegName).text.toString())

        // This text view holds both links as clickable spans, and each link starts a
        // WebViewActivity.
        val agreement = reg.findViewById<TextView>(R.id.tvRegSignUp)
        clickLink(agreement, "Terms")
        val terms = launch(WebViewActivity::class.java, opened(reg, WebViewActivity::class.java))
        // The shadow WebView records the last URL it loaded, which shows the page the link chose.
        assertEquals("https://www.sample-company.example/terms-of-use", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Each link sets its own action bar title on the shared WebViewActivity.
        assertEquals("Terms and Conditions", terms.supportActionBar!!.title)
        clickLink(agreement, "Privacy Policy")
        val privacy = launch(WebViewActivity::class.java, opened(reg, WebViewActivity::class.java))
        assertEquals("http://www.sample-company.example/privacy-policy", shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Privacy Policy", privacy.supportActionBar!!.title)
    }

    @Test
    fun registerChecksFieldsAndShowsServerRefusal() {
        val reg = launch(NewRegisterActivity::class.java)
        // An eleven-character GSTIN and a five-digit phone, with both name fields left empty.
        text(reg, R.id.etRegGst, "27AABCP1234")
        text(reg, R.id.etRegPhone, "98123")
        // One click marks all four fields, so validation does not stop at the first bad one.
        click(reg, R.id.btnRegisterSubmit)
        assertEquals("Please enter contact person name", error(reg, R.id.etRegName))
        assertEquals("Please enter legal name/trade name", error(reg, R.id.etRegLegalName))
        assertEquals("Please enter valid GST number", error(reg, R.id.etRegGst))
        assertEquals("Please enter valid phone number", error(reg, R.id.etRegPhone))

        // Well-formed values whose mobile number and GSTIN the backend already holds, so only the
        // server can refuse them.
        text(reg, R.id.etRegName, "Ravi Kumar")
        text(reg, R.id.etRegLegalName, "Ravi Hardware Stores")
        text(reg, R.id.etRegGst, "27AAPFR1234K1Z5")
        text(reg, R.id.etRegPhone, DEALER)
        click(reg, R.id.btnRegisterSubmit)
        waitFor("server refusal") { toast() == "Mobile number or GSTIN already registered" }
        assertNull(shadowOf(reg).nextStartedActivity)
        // After a refusal, the typed input stays in the form.
        assertEquals("Ravi Kumar", reg.findViewById<EditText>(R.id.etRegName).text.toString())
    }

    // J4
    @Test
    fun logOutFromDrawerClearsSessionAndOpensLogin() {
        // A signed-in session and a non-empty cart, so the clearing done by logout can be
        // observed.
        logIn()
        prefs.cartItems = """[{"ItemCode":"EL-WM-200"}]"""
        val home = launch(HomeActivity::class.java)
        // The logout control sits in the drawer's first header view.
        home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.tvLogout).performClick()
        // Logout asks for confirmation; btnPos on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnPos).performClick()
        opened(home, LoginActivity::class.java)
        assertEquals("", prefs.userEmail)
        assertEquals("", prefs.userName)
        assertEquals("0", prefs.cartCount)
    }

    // J5
    @Test
    fun emailLoginOpensHome() {
        // tab_selection 0 asks for the first tab.
        val screen = launch(SignUpLoginActivity::class.java, Intent().putExtra("tab_selection", 0))
        var view: View? = null
        // The fragment may attach after launch returns, so the fragment manager is polled; the
        // lambda stores the view as a side effect and succeeds once it is non-null.
        waitFor("login page") { view = screen.supportFragmentManager.fragments.firstOrNull { it is LoginFragment }?.view; view != null }
        val form = view!!
        // Typed in mixed case, while the assertion below expects userEmail in lower case.
        form.findViewById<EditText>(R.id.etEmail).setText("Ravi@RaviHardware.example")
        // The password is read from the backend record rather than written out here.
        form.findViewById<EditText>(R.id.etPassword).setText(dealerOf(DEALER)!!.Password)
        form.findViewById<View>(R.id.btnLogin).performClick()
        opened(screen, HomeActivity::class.java)
        assertEquals("ravi@ravihardware.example", prefs.userEmail)
        assertEquals("Ravi Hardware Stores", prefs.userName)
        assertEquals("ELEC", prefs.userDBID)
    }

    // J6
    @Test
    fun dealerLoginByGstinUserNameAndOtp() {
        // One Submit button drives three stages: GSTIN lookup, user-name choice, then OTP check.
        // Each stage is awaited through a view becoming visible.
        val screen = launch(DealerLoginActivity::class.java)
        text(screen, R.id.etGstIn, "27AAPFR1234K1Z5")
        click(screen, R.id.btnSubmit)
        waitFor("user names") { screen.findViewById<View>(R.id.rlUserName).visibility == View.VISIBLE }
        // The spinner's selected user name is the dealer's email.
        assertEquals("ravi@ravihardware.example", screen.findViewById<Spinner>(R.id.sprUserName).selectedItem.toString())
        // The second Submit asks for the OTP of the selected user.
        click(screen, R.id.btnSubmit)
        waitFor("OTP field") { screen.findViewById<View>(R.id.llOtp).visibility == View.VISIBLE }
        // The !! fails the test if the backend holds no code for DEALER.
        text(screen, R.id.etOtp, backend.lastOtp(DEALER)!!)
        click(screen, R.id.btnSubmit)
        // Success returns to SignUpLoginActivity with a toast instead of opening Home.
        val next = opened(screen, SignUpLoginActivity::class.java)
        assertEquals("Login successful", toast())
        assertEquals(0, launch(SignUpLoginActivity::class.java, next).findViewById<ViewPager>(R.id.vp_sign_login).currentItem)
    }

    @Test
    fun dealerLoginRejectsBadGstinUnknownDealerAndWrongOtp() {
        val screen = launch(DealerLoginActivity::class.java)
        // Fourteen characters fail the local GSTIN check, and the field error is set
        // synchronously.
        text(screen, R.id.etGstIn, "27AAPFR1234K1Z")
        click(screen, R.id.btnSubmit)
        assertEquals("Enter valid GSTIN", error(screen, R.id.etGstIn))

        // A well-formed GSTIN that the backend does not know.
        text(screen, R.id.etGstIn, "29AAACX9999X1Z1")
        click(screen, R.id.btnSubmit)
        waitFor("unknown dealer") { toast() == "GSTIN not registered" }
        // The user-name row stays hidden after that refusal.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rlUserName).visibility)

        text(screen, R.id.etGstIn, "27AAPFR1234K1Z5")
        click(screen, R.id.btnSubmit)
        waitFor("user names") { screen.findViewById<View>(R.id.rlUserName).visibility == View.VISIBLE }
        click(screen, R.id.btnSubmit)
        waitFor("OTP field") { screen.findViewById<View>(R.id.llOtp).visibility == View.VISIBLE }
        // Submit with an empty OTP field is stopped locally.
        click(screen, R.id.btnSubmit)
        assertEquals("Enter Otp", error(screen, R.id.etOtp))
        // Same wrong-code choice as in the OTP screen test.
        text(screen, R.id.etOtp, if (backend.lastOtp(DEALER) == "0000") "1111" else "0000")
        click(screen, R.id.btnSubmit)
        waitFor("wrong OTP") { toast() == "Invalid OTP" }
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    // J7
    @Test
    fun registerWithEmailOpensLoginTab() {
        val reg = launch(RegisterActivity::class.java)
        text(reg, R.id.etContactPerson, "Meena Joshi")
        text(reg, R.id.etTradeName, "Joshi Steel Traders")
        text(reg, R.id.etGstNumber, "27AAGFJ4321L1Z3")
        // The value has no @, so the email check fails while the other fields are valid.
        text(reg, R.id.etEmail, "meena")
        text(reg, R.id.etPhoneNumber, "9822001100")
        click(reg, R.id.btnSignup)
        assertEquals("Please enter valid email", error(reg, R.id.etEmail))

        text(reg, R.id.etEmail, "meena@joshisteel.example")
        click(reg, R.id.btnSignup)
        val next = opened(reg, SignUpLoginActivity::class.java)
        assertEquals(0, launch(SignUpLoginActivity::class.java, next).findViewById<ViewPager>(R.id.vp_sign_login).currentItem)
        // The email is stored on the dealer found by the phone number.
        assertEquals("meena@joshisteel.example", dealerOf("9822001100")!!.Email)
    }

    // J8
    @Test
    fun forgotPasswordSendsTemporaryPassword() {
        val screen = launch(ForgotPasswordActivity::class.java)
        // The domain part is missing, so the address is rejected locally.
        text(screen, R.id.etEmail, "ravi@")
        click(screen, R.id.btnSend)
        assertEquals("Enter valid email", error(screen, R.id.etEmail))

        // Spaces around a well-formed address do not block the request.
        text(screen, R.id.etEmail, " anil@sharmaelec.example ")
        click(screen, R.id.btnSend)
        // The screen finishes on success; the toast is read only after that.
        waitFor("screen to close") { screen.isFinishing }
        assertEquals("A temporary password has been sent to your registered e-mail", toast())
        // The stored password no longer equals its seeded value; the new value itself is not
        // checked.
        assertNotEquals("sharma@123", dealerOf("9123456780")!!.Password)
    }

    // J9
    @Test
    fun changePasswordFromEditProfile() {
        logIn()
        val profile = launch(EditProfileActivity::class.java)
        click(profile, R.id.btnChangePassword)
        val screen = launch(ChangePasswordActivity::class.java, opened(profile, ChangePasswordActivity::class.java))
        // The current password is read from the backend record.
        val old = dealerOf(DEALER)!!.Password
        text(screen, R.id.etPassword, old)
        text(screen, R.id.etNewPassword, "ravi@456")
        // New and confirm differ by one character; the mismatch is caught locally, so the toast
        // needs no wait.
        text(screen, R.id.etConfirmPassword, "ravi@457")
        click(screen, R.id.btnSave)
        assertEquals("New passwords not matched!", toast())

        // Confirm now matches the new password and only the old one is wrong, so the server
        // decides.
        text(screen, R.id.etPassword, "wrong")
        text(screen, R.id.etConfirmPassword, "ravi@456")
        click(screen, R.id.btnSave)
        waitFor("wrong old password") { toast() == "Old password is incorrect" }
        // A refused change keeps the screen open.
        assertTrue(!screen.isFinishing)

        text(screen, R.id.etPassword, old)
        click(screen, R.id.btnSave)
        waitFor("screen to close") { screen.isFinishing }
        assertEquals("Password changed successfully", toast())
        // The backend now stores the new password.
        assertEquals("ravi@456", dealerOf(DEALER)!!.Password)
    }
}
