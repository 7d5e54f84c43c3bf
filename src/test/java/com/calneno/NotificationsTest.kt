/*
 * Covers the notification list, Home's unread badge, push messages handled by
 * MyFirebaseMessagingService, and the device token, all against the stub backend's store.
 * seedNotifications restores the seeded notifications before each test, because tests mark them
 * read, delete them or add new ones in that shared store. Helpers find a posted system
 * notification by its title, read the intent its tap would send, read badge counts by reflection,
 * lay out the whole list to reach every row and call the swipe callback directly. Message bodies
 * in an XML-like form carry the text, item code, picture and category that decide what a tap
 * opens.
 */
package com.calneno

import android.Manifest
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.CategoryActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.NotificationsActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSubCategoryNewActivity
import com.calneno.activity.SplashActivity
import com.calneno.fcm.MyFirebaseMessagingService
import com.calneno.model.CategoriesModel
import com.calneno.stub.Store
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Path

/** J29 notifications screen and Home's badge; J30 push messages and the device token. */
class NotificationsTest : AppTest() {

    /**
     * A getter, so each use asks backend.store() again rather than holding one instance.
     */
    private val store get() = backend.store()

    /** Each test starts from the seeded notifications, with notifications allowed (Home asks otherwise). */
    @Before
    fun seedNotifications() {
        // Read from the seed file, so the clear-and-add restores the same rows for every test.
        val seeded = Store.load(Path.of("stubs/backend/seed.json")).notifications
        synchronized(store) { store.notifications.clear(); store.notifications.addAll(seeded) }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun notificationsAreListedUnreadFirstReadDeletedAndOpenTheirCategory() {
        logIn()
        val home = launch(HomeActivity::class.java)
        // Two of the three seeded notifications start unread.
        waitFor("the unread count") { badge(home.getOptionsMenu()) == "2" }
        home.drawerHeader.findViewById<View>(R.id.llNotification).performClick()
        assertEquals(NotificationsActivity::class.java.name, nextStarted(home).component!!.className)
        // opened here from a brand's categories, whose bell takes the new count on return
        val categories = launch(CategoryActivity::class.java, Intent().putExtra("brand_id", "B03"))
        waitFor("the categories' bell") { badge(categories.menu) == "2" }
        shadowOf(categories).clickMenuItem(R.id.action_notification)
        val opened = nextStarted(categories)
        val screen = launch(NotificationsActivity::class.java, opened)
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        // Three seeded rows, with the unread ones listed first.
        waitFor("the notifications") { list.adapter?.itemCount == 3 }
        assertEquals(listOf(N3, "New Indicus Woodfina PU finishes are here", N1), texts(list))
        val promotion = row(list, "New Indicus Woodfina PU finishes are here")
        assertEquals(View.VISIBLE, promotion.findViewById<View>(R.id.tvKnowMore).visibility)

        // Tapping the text shows the message in a dialog and marks it read in the backend; the
        // read row then drops below the still-unread promotion.
        row(list, N3).findViewById<View>(R.id.tvNotification).performClick()
        assertEquals(N3, shownMessage())
        waitFor("the notification to be marked read") { viewStatus("N3") == "Y" }
        waitFor("the new unread count") { prefs.notificationCount == "1" }
        assertEquals(listOf("New Indicus Woodfina PU finishes are here", N3, N1), texts(list))
        screen.finish()
        // The finished screen's result is handed to the categories screen as if it had returned,
        // so its bell drops to 1.
        shadowOf(categories).receiveResult(opened, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals("1", badge(categories.menu))

        row(list, "New Indicus Woodfina PU finishes are here").findViewById<View>(R.id.tvKnowMore).performClick()
        val category = nextStarted(screen)
        assertEquals(ProductSubCategoryNewActivity::class.java.name, category.component!!.className)
        assertEquals(CategoriesModel("Wood Finishes", "Wood Finishes", "DIST", ""), category.getSerializableExtra("category"))

        // The swipe deletes the notification from the backend, so its status lookup becomes null,
        // and removes it from the list.
        swipe(list, row(list, N1))
        waitFor("the notification to be deleted") { viewStatus("N1") == null }
        assertEquals(listOf("New Indicus Woodfina PU finishes are here", N3), texts(list))
    }

    @Test
    fun xmlMessagesShowTheirDecodedTextAndOpenTheirProduct() {
        // Three are added to the three seeded ones, so the list holds 6.
        synchronized(store) {
            store.notify(DEALER, "ELEC", "", "PROMOTION", WELDERS)
            store.notify(DEALER, "ELEC", "", "PROMOTION",
                "<Message>Clearance lot</Message><ItemCode>20001</ItemCode><Picture></Picture><CategoryId></CategoryId>")
            store.notify(DEALER, "ELEC", "", "PROMOTION", BROKEN)
        }
        logIn()
        val screen = launch(NotificationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        waitFor("the notifications") { list.adapter?.itemCount == 6 }
        // one that is not well-formed shows as it came, with nothing to know more of
        assertEquals(View.GONE, row(list, BROKEN).findViewById<View>(R.id.tvKnowMore).visibility)
        val welders = row(list, "ARC 200 welders are back")
        // An empty Picture hides the row's image.
        assertEquals(View.GONE, welders.findViewById<View>(R.id.imgNotification).visibility)

        welders.findViewById<View>(R.id.tvKnowMore).performClick()
        val product = nextStarted(screen)
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals("EL-WM-200" to "ELEC", product.getStringExtra("itemCode") to product.getStringExtra("dbid"))
        // org.json reads an all-digit ItemCode as a number.
        row(list, "Clearance lot").findViewById<View>(R.id.tvKnowMore).performClick()
        assertEquals("20001", nextStarted(screen).getStringExtra("itemCode"))

        welders.findViewById<View>(R.id.tvNotification).performClick()
        assertEquals("ARC 200 welders are back", shownMessage())
        row(list, BROKEN).findViewById<View>(R.id.tvNotification).performClick()
        assertEquals(BROKEN, shownMessage())
    }

    @Test
    fun knowMoreTakesALongNumericItemCodeAndANumericOrMissingCategory() {
        synchronized(store) {
            store.notify(DEALER, "ELEC", "", "PROMOTION", "<Message>Bulk lot</Message><ItemCode>12345678901</ItemCode><Picture></Picture>")
            store.notify(DEALER, "DIST", "", "PROMOTION", "<Message>Group offer</Message><ItemCode>DS-PU-001</ItemCode><Picture></Picture><CategoryId>204</CategoryId>")
        }
        logIn()
        val screen = launch(NotificationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        waitFor("the notifications") { list.adapter?.itemCount == 5 }
        row(list, "Bulk lot").findViewById<View>(R.id.tvKnowMore).performClick()
        // 12345678901 is larger than an Int's 2,147,483,647, so this checks the code still arrives
        // whole as a string.
        assertEquals("12345678901", nextStarted(screen).getStringExtra("itemCode"))
        row(list, "Group offer").findViewById<View>(R.id.tvKnowMore).performClick()
        // A numeric CategoryId opens the category with its digits as the id.
        assertEquals("204", (nextStarted(screen).getSerializableExtra("category") as CategoriesModel).categoryId)
    }

    @Test
    fun homeBadgeCountsEveryStatusButReadOnceThereIsMoreThanOneNotification() {
        // Clearing N1's read status leaves three unread, so the badge goes from 2 to 3.
        synchronized(store) { store.notifications.first { it.RefID == "N1" }.ViewStatus = "" }
        logIn()
        val home = launch(HomeActivity::class.java)
        waitFor("the unread count") { badge(home.getOptionsMenu()) == "3" }

        // The other dealer has a single, unread notification: a one-entry answer counts as none.
        logIn("9123456780", "Sharma Electricals")
        val other = launch(HomeActivity::class.java)
        waitFor("the unread count") { prefs.notificationCount == "0" && badge(other.getOptionsMenu()) == "0" }
    }

    @Test
    fun pushMessagesPostNotificationsThatOpenTheirMessageOrProduct() {
        logIn()
        // Built directly so onMessageReceived can be called without any real delivery.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf("body" to N3, "message" to N3, "docentry" to "1002", "dbid" to "DIST",
            "templatename" to "ORDER_DISPATCHED", "refid" to "N3")))
        // The notification's tap starts Home, which then starts NotificationsActivity with the
        // order's docentry.
        val home = launch(HomeActivity::class.java, tap(posted(N3)))
        val open = nextStarted(home)
        assertEquals(NotificationsActivity::class.java.name to "1002", open.component!!.className to open.getStringExtra("docentry"))
        launch(NotificationsActivity::class.java, open)
        // runCatching is used because no message dialog exists until the screen opens the message.
        waitFor("the message to open") { runCatching { shownMessage() }.getOrNull() == N3 }
        waitFor("the notification to be marked read") { viewStatus("N3") == "Y" }

        service.onMessageReceived(RemoteMessage(mapOf("body" to WELDERS,
            "docentry" to "", "dbid" to "ELEC", "templatename" to "PROMOTION", "refid" to "N9")))
        // A promotion with an item code and no docentry sends Home to the product instead.
        val home2 = launch(HomeActivity::class.java, tap(posted("ARC 200 welders are back")))
        val product = nextStarted(home2)
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals("EL-WM-200" to "ELEC", product.getStringExtra("itemCode") to product.getStringExtra("dbid"))
        // the older notification, tapped after the newer one came, still opens its own message
        assertEquals("1002" to "", tap(posted(N3)).let { it.getStringExtra("docentry") to it.getStringExtra("itemCode") })
    }

    @Test
    fun trayMessageTapGoesThroughSplashToItsProduct() {
        logIn()
        // Built like a tray tap: the launcher intent with the push fields as extras, which Splash
        // must turn into a Home intent with the readable message.
        val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("body", WELDERS)
            .putExtra("docentry", "").putExtra("dbid", "ELEC").putExtra("templatename", "PROMOTION").putExtra("refid", "N9")
        val toHome = nextStarted(launch(SplashActivity::class.java, tap))
        assertEquals(HomeActivity::class.java.name, toHome.component!!.className)
        assertEquals("ARC 200 welders are back", toHome.getStringExtra("message"))
        val product = nextStarted(launch(HomeActivity::class.java, toHome))
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals("EL-WM-200", product.getStringExtra("itemCode"))
    }

    @Test
    fun pushNamingACategoryOpensItBeforeTheProduct() {
        logIn()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf("body" to
                "<Message>Wood finishes sale</Message><ItemCode>DS-PU-001</ItemCode><Picture></Picture><CategoryId>Wood Finishes</CategoryId>",
            "docentry" to "", "dbid" to "DIST", "templatename" to "PROMOTION", "refid" to "N9")))
        val home = launch(HomeActivity::class.java, tap(posted("Wood finishes sale")))
        val category = nextStarted(home)
        assertEquals(ProductSubCategoryNewActivity::class.java.name, category.component!!.className)
        assertEquals(CategoriesModel("Wood Finishes", "Wood Finishes", "DIST", ""), category.getSerializableExtra("category"))

        // an all-digit category id
        service.onMessageReceived(RemoteMessage(mapOf("body" to
                "<Message>Category 500 sale</Message><ItemCode></ItemCode><Picture></Picture><CategoryId>500</CategoryId>",
            "docentry" to "", "dbid" to "DIST", "templatename" to "PROMOTION", "refid" to "N10")))
        // An all-digit CategoryId reaches Home as the string 500.
        assertEquals("500", tap(posted("Category 500 sale")).getStringExtra("CategoryId"))
    }

    @Test
    fun newTokenIsKeptAndSentOnlyForALoggedInUser() {
        val dealer = synchronized(store) { store.dealer(DEALER) }
        // Before logIn, the token is only kept in prefs.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", prefs.firebaseToken)
        // This leaves time for a send that must not happen before the dealer's DeviceId is
        // checked.
        Thread.sleep(500)
        assertEquals("", synchronized(store) { dealer.DeviceId })

        logIn()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
        assertEquals("token-2", prefs.firebaseToken)
        // After logIn the new token is sent, so the wait ends once the store holds it.
        waitFor("the token to reach the backend") { synchronized(store) { dealer.DeviceId } == "token-2" }
    }

    /** The system notification showing [title]. */
    private fun posted(title: String): Notification = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == title }

    private fun tap(notification: Notification): Intent {
        // savedIntent is the intent inside the notification's PendingIntent; every tap must start
        // Home.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        return intent
    }

    private fun badge(menu: Menu?): String? {
        // The bell is a LayerDrawable whose ic_follower_count layer draws the count; null is
        // returned when the menu or icon is missing.
        val icon = menu?.findItem(R.id.action_notification)?.icon as? LayerDrawable ?: return null
        val drawable = icon.findDrawableByLayerId(R.id.ic_follower_count)
        // The count sits in the drawable's private String field named count, read by reflection.
        return drawable.javaClass.getDeclaredField("count").apply { isAccessible = true }.get(drawable) as? String
    }

    /**
     * Returns null once this dealer's row with that RefID is gone, as after a delete.
     */
    private fun viewStatus(refId: String) = synchronized(store) { store.notifications.firstOrNull { it.Mobile == DEALER && it.RefID == refId }?.ViewStatus }

    private fun shownMessage(): String {
        // The newest showing dialog that has a close button is the message dialog.
        val dialog: Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btnClose) != null }
        return dialog.findViewById<TextView>(R.id.tvNotification).text.toString()
    }

    private fun texts(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.tvNotification).text.toString() }

    private fun row(list: RecyclerView, text: String): View = rows(list).first { it.findViewById<TextView>(R.id.tvNotification).text.toString() == text }

    /** Every row of the list, laid out at full height so that none is off screen. */
    private fun rows(list: RecyclerView): List<View> {
        // An exact width of 1080 and an unspecified height let the RecyclerView lay out every
        // child, so findViewHolderForAdapterPosition finds a holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** What a left swipe ends in: the ItemTouchHelper's callback told the row was swiped away. */
    private fun swipe(list: RecyclerView, row: View) {
        // ItemTouchHelper attaches itself as an item decoration, so it is found among them, and
        // exactly one is expected.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // mCallback is the helper's private callback; calling its onSwiped directly skips the
        // touch gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.getChildViewHolder(row), ItemTouchHelper.LEFT)
    }

    companion object {
        /**
         * Seeded texts: N1 starts read and N3 unread, and both are found by these exact strings.
         */
        const val N1 = "Your order #230001 has been placed."
        const val N3 = "Your order #230002 has been dispatched."
        /** A promotion whose closing tag is misspelt. */
        const val BROKEN = "<Message>Gloves restocked</Mesage><ItemCode>EL-SG-GLV</ItemCode><Picture></Picture><CategoryId></CategoryId>"
        /** A promotion as the backend sends it, its first letter escaped as \\u0041. */
        const val WELDERS = "<Message>\\u0041RC 200 welders are back</Message><ItemCode>EL-WM-200</ItemCode><Picture></Picture><CategoryId></CategoryId>"
    }
}
