/*
 * Drives the dealer's order screens end to end: the My orders list with its opened and closed
 * tabs, reorder into the cart, the order details screen, and the cancel and update flows, each
 * checked against the seeded backend store. Tests log in, launch Home, open My orders from the
 * drawer and reach each tab's list through the nested fragment managers. Tapping a row starts the
 * details screen; its intent is taken with nextStarted and launched by hand. Results sent back
 * with receiveResult make the lists or the details reload. Store data is read and changed only
 * while holding the store's lock.
 */
package com.calneno

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.HomeActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.activity.UpdateOrderActivity
import com.calneno.fragment.MyOrdersFragment
import com.calneno.fragment.MyOrdersFragmentPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** J18 my orders and reorder, J19 order details, J20 cancel, J21 update, against the seeded orders. */
class OrdersTest : OrderScreensTest() {

    /**
     * Set by openMyOrders, or by hand in the one test that launches Home itself. tab() and every
     * receiveResult call read it, so it must be set before they run.
     */
    private lateinit var home: HomeActivity

    /** Logs in, starts Home and opens My orders from the drawer. */
    private fun openMyOrders(mobile: String = DEALER, name: String = "Ravi Hardware Stores") {
        logIn(mobile, name)
        home = launch(HomeActivity::class.java)
        home.drawerHeader.findViewById<View>(R.id.llMyOrders).performClick()
        // tab() stays null until that pager's view exists and its list has an adapter, so after
        // this wait rows() can read both lists.
        waitFor("both order tabs") { tab("opened") != null && tab("closed") != null }
    }

    /**
     * Walks from Home's first MyOrdersFragment to the child pager whose from matches "opened" or
     * "closed" and has a view, then to its list. Any missing link, including an adapter not yet
     * set, gives null, which lets waitFor poll it.
     */
    private fun tab(from: String): RecyclerView? =
        home.supportFragmentManager.fragments.filterIsInstance<MyOrdersFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<MyOrdersFragmentPager>()
            ?.firstOrNull { it.from == from && it.view != null }
            ?.requireView()?.findViewById<RecyclerView>(R.id.rvOrders)?.takeIf { it.adapter != null }

    /**
     * Pairs each row's number text with its status in list order, so one assertion checks the
     * content, the tab split and the order of the rows.
     */
    private fun rowsOf(from: String): List<Pair<String, String>> =
        rows(tab(from)!!).map { text(it, R.id.tvOrderNo) to text(it, R.id.tvStatus) }

    /**
     * Throws if no row reads "#" plus docNum, so an order missing from the tab fails the test
     * here.
     */
    private fun row(from: String, docNum: String): View = rows(tab(from)!!).first { text(it, R.id.tvOrderNo) == "#$docNum" }

    /** Taps the order's row and opens the details screen with the intent the row starts. */
    private fun openOrder(from: String, docNum: String): Pair<OrderDetailsActivity, Intent> {
        click(row(from, docNum), R.id.cvContainer)
        // The row's click only records the start; the details screen is launched from that same
        // intent, which callers keep to send a result back to Home later.
        val intent = nextStarted(home)
        val details = launch(OrderDetailsActivity::class.java, intent)
        // Waits until the screen shows this order, its tax list has an adapter and the progress
        // dialog is gone. A screen still loading, or still showing an earlier order, would
        // otherwise give wrong reads.
        waitFor("order $docNum") {
            text(details, R.id.tvOrderNo) == "#$docNum" && details.rvTaxDetails().adapter != null && !details.customProgressDialog.isShowing
        }
        return details to intent
    }

    private fun OrderDetailsActivity.rvTaxDetails() = findViewById<RecyclerView>(R.id.rvTaxDetails)

    /**
     * Visibility of proceed payment, cancel and update, always in that order; the expected lists
     * in orderButtonsFollowTabTripStatusAndAdvance use the same order.
     */
    private fun buttons(details: Activity) =
        listOf(R.id.btnProceedPayment, R.id.btnCancel, R.id.btnUpdate).map { shown(details, it) }

    /**
     * A date offset from today in dd-MM-yyyy, e.g. day(-10) is ten days back. The seeded order
     * dates are checked against it, so they move with the current day.
     */
    private fun day(daysFromToday: Long) = LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    @Test
    fun myOrdersShowsOpenAndClosedNewestFirstAndARowOpensTheOrder() {
        openMyOrders()
        // Open tab, newest first: 230007, then 230002, then 230001.
        assertEquals(listOf("#230007" to "In Progress", "#230002" to "Dispatched", "#230001" to "In Progress"), rowsOf("opened"))
        assertEquals(listOf("#230005" to "Cancelled", "#230004" to "In Transit", "#230003" to "Delivered"), rowsOf("closed"))

        click(row("closed", "230004"), R.id.cvContainer)
        val extras = nextStarted(home).extras!!
        // Keys are read in the listed order, so the values line up one to one. The started intent
        // carries DocNumber 240002, not the row's 230004.
        assertEquals(listOf("1004", "DIST", "In Transit", "closed", "240002"),
            listOf("DocEntry", "DBID", "ClosedTripStatus", "from", "DocNumber").map { extras.getString(it) })
    }

    @Test
    fun reorderPutsTheOrderLinesInTheCart() {
        openMyOrders()
        click(row("closed", "230003"), R.id.ivReorder)
        // cartCount is a string, so the wait compares against "2", not a number.
        waitFor("the cart to fill") { prefs.cartCount == "2" }
        // the catalogue items go in as a list "+" adds them: one of each
        assertEquals(listOf("EL-E7018-32" to 1.0, "EL-SG-GLV" to 1.0), prefs.cartItemList.map { it.itemCode to it.quantity })
        assertEquals("Product added into cart!", toast())
    }

    @Test
    fun reorderOfAnOrderWithoutLinesLeavesTheCartAsItWas() {
        // Empties the lines of order 1003, the one row 230003 reorders, before My orders loads it.
        synchronized(backend.store()) { backend.store().order("", "1003").LineLevel.clear() }
        openMyOrders()
        click(row("closed", "230003"), R.id.ivReorder)
        // With no cart change to wait for, the progress dialog closing marks the end of the
        // reorder.
        waitFor("the reorder to finish") { !home.customProgressDialog.isShowing }
        assertEquals("0", prefs.cartCount)
    }

    @Test
    fun myOrdersLeftBeforeItsRepliesLoadsNothingMoreOnceOpenedAgain() {
        logIn()
        home = launch(HomeActivity::class.java)
        val left: MyOrdersFragment
        // The stand-in answers only once the store is let go, so My orders is left before its replies.
        synchronized(backend.store()) {
            home.drawerHeader.findViewById<View>(R.id.llMyOrders).performClick()
            // Commits the fragment change at once, so findFragmentById returns the new fragment
            // and not null.
            home.supportFragmentManager.executePendingTransactions()
            left = home.supportFragmentManager.findFragmentById(R.id.frame) as MyOrdersFragment
            home.drawerHeader.findViewById<View>(R.id.llMyOrders).performClick()
            home.supportFragmentManager.executePendingTransactions()
        }
        waitFor("both order tabs") { tab("opened") != null && tab("closed") != null }

        // A refresh after an order screen's result reloads the screen shown, not the one left.
        click(row("opened", "230007"), R.id.cvContainer)
        val intent = nextStarted(home)
        // Cancels 230007 in the store before the result is sent, so the refreshed open tab drops
        // from three rows to two.
        synchronized(backend.store()) { backend.store().order("ELEC", "1007").Status = "Cancelled" }
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Intent())
        waitFor("the lists to refresh") { rowsOf("opened").size == 2 }
        // The left fragment's lists stay empty, so neither the late replies nor the refresh filled
        // the fragment no longer shown.
        assertTrue(left.openOrders.isEmpty() && left.closedOrders.isEmpty())
    }

    @Test
    fun openOrderShowsLinesTaxTotalsAdvanceAddressAndDeliveryDate() {
        openMyOrders()
        val (details, _) = openOrder("opened", "230001")
        assertEquals(listOf("In Progress", "Ravi Hardware Stores", day(-10)),
            listOf(R.id.tvStatus, R.id.tvProduct, R.id.tvOrderDate).map { text(details, it) })
        val lines = rows(details.findViewById(R.id.rvOrderProducts))
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER\nOpen Quantity: 2.000 Nos", "VOLTIX E6013 RUTILE ELECTRODE 2.5MM\nOpen Quantity: 10.000 Kg"),
            lines.map { text(it, R.id.tvProduct) })
        // The second line shows 10 Kg as 2 packets, i.e. 5 kg per packet.
        assertEquals(listOf("2.000 Nos", "10.000 Kg\n(2.000 Packet)"), lines.map { text(it, R.id.tvQty) })
        // Line prices are shown with four decimal places, the totals below with two.
        assertEquals(listOf(rs(13050.0, 4), rs(300.0, 4)), lines.map { text(it, R.id.tvPrice) })
        // 2 x 13050 + 10 x 300 = 29100, GST 18 % = 5238
        assertEquals("GST 18%", text(details, R.id.tvGstTitle))
        // Worked through: subtotal 29100, GST 18 % of it is 5238, round off 0, so the total is
        // 34338; tax total equals the GST.
        assertEquals(listOf(rs(29100.0), rs(5238.0), rs(0.0), rs(34338.0), rs(5238.0)),
            listOf(R.id.tvSubTotal, R.id.tvGst, R.id.tvRoundOff, R.id.tvTotal, R.id.tvTaxTotal).map { text(details, it) })
        assertEquals(2, rows(details.rvTaxDetails()).size)
        // Balance is the total less the advance: 34338 − 5000 = 29338.
        assertEquals(listOf(rs(5000.0), rs(29338.0)), listOf(text(details, R.id.tvAdvancePayment), text(details, R.id.tvBalance)))
        assertEquals("SHOP 4, LAXMI MARKET, 12, STATION ROAD, PUNE, MAHARASHTRA, INDIA", text(details, R.id.tvDeliveryAddress))
        assertEquals("Deliver before noon", text(details, R.id.tvNotes))
        // ELEC delivers 3 days after the order date
        waitFor("the delivery date") { shown(details, R.id.trEta) }
        assertEquals(day(-7), text(details, R.id.tvEta))
        assertFalse(shown(details, R.id.cardViewMap))
    }

    @Test
    fun closedOrderInTransitShowsItsTrackingPage() {
        openMyOrders()
        val (details, _) = openOrder("closed", "230004")
        assertEquals("In Transit", text(details, R.id.tvStatus))
        assertTrue(shown(details, R.id.cardViewMap))
        assertEquals("https://tracking.example/customer/orders?CustomerCode=D20001&DBID=DIST&docNumber=240002",
            shadowOf(details.findViewById<WebView>(R.id.webViewMap)).lastLoadedUrl)
        assertFalse(shown(details, R.id.trEta))
        // An in-transit closed order shows its tracking page but no delivery date and none of the
        // three buttons.
        assertEquals(listOf(false, false, false), buttons(details))
    }

    @Test
    fun orderButtonsFollowTabTripStatusAndAdvance() {
        synchronized(backend.store()) {
            // Setting AdvancePaid to DocTotal leaves no balance, so 230007 loses its payment
            // button. 1003 gets a part payment while closed.
            backend.store().order("ELEC", "1007").let { it.AdvancePaid = it.DocTotal }   // paid in full
            backend.store().order("ELEC", "1003").AdvancePaid = 1000.0   // part of a closed order
        }
        openMyOrders()
        // Proceed (payment), Cancel, Update
        val cases = listOf(
            "opened" to "230001" to listOf(true, true, true),    // in progress, balance left
            "opened" to "230002" to listOf(true, false, false),  // dispatched: no cancel
            "opened" to "230007" to listOf(false, true, true),   // fully paid: no payment
            "closed" to "230003" to listOf(true, false, false),  // closed but a balance is left
            "closed" to "230005" to listOf(false, false, false))
        for ((order, expected) in cases) {
            // Each case opens a fresh details screen from Home's list, with the doc number as the
            // failure message.
            val (details, _) = openOrder(order.first, order.second)
            assertEquals(order.second, expected, buttons(details))
        }
        // 230003 is opened again to check its status and that a delivered order shows no map.
        val (delivered, _) = openOrder("closed", "230003")
        assertFalse(shown(delivered, R.id.cardViewMap))
        assertEquals("Delivered", text(delivered, R.id.tvStatus))
    }

    @Test
    fun cancellingAnOpenOrderAsksFirstThenMovesItToClosed() {
        openMyOrders()
        val (details, intent) = openOrder("opened", "230007")
        details.findViewById<View>(R.id.btnCancel).performClick()
        // The confirm dialog is the showing one that holds btnPos.
        var dialog = dialogWith(R.id.btnPos)
        assertEquals("Are you sure do you cancel this invoice?", dialog.findViewById<TextView>(R.id.tvDescription).text.toString())
        dialog.findViewById<View>(R.id.btnNeg).performClick()
        assertFalse(details.isFinishing)
        // Declining keeps the screen open and leaves the store's status at "Open".
        assertEquals("Open", synchronized(backend.store()) { backend.store().order("ELEC", "1007").Status })

        details.findViewById<View>(R.id.btnCancel).performClick()
        dialog = dialogWith(R.id.btnPos)
        dialog.findViewById<View>(R.id.btnPos).performClick()
        // Confirming cancels in the store, shows a toast, sets RESULT_OK and finishes the screen.
        waitFor("the order to be cancelled") { details.isFinishing }
        assertEquals("Order #230007 cancelled", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        assertEquals("Cancelled", synchronized(backend.store()) { backend.store().order("ELEC", "1007").Status })

        // The result is sent to Home with the intent openOrder kept, which reloads both tabs.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Intent())
        waitFor("the lists to refresh") { rowsOf("opened").size == 2 }
        assertEquals(listOf("#230002", "#230001"), rowsOf("opened").map { it.first })
        assertEquals("#230007" to "Cancelled", rowsOf("closed")[0])
    }

    @Test
    fun cancellingTheLastOpenOrderEmptiesTheOpenTab() {
        // This dealer has one open order, 230006.
        openMyOrders("9123456780", "Sharma Electricals")
        val (details, intent) = openOrder("opened", "230006")
        details.findViewById<View>(R.id.btnCancel).performClick()
        dialogWith(R.id.btnPos).findViewById<View>(R.id.btnPos).performClick()
        waitFor("the order to be cancelled") { details.isFinishing }
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Intent())
        // Waits on the closed tab reaching one row, as the open tab's list count is 0 both before
        // and after loading.
        waitFor("the lists to refresh") { tab("closed")?.adapter?.itemCount == 1 }
        assertEquals(0, tab("opened")!!.adapter!!.itemCount)
        // An empty open tab shows the no-records view beside the list.
        assertEquals(View.VISIBLE, (tab("opened")!!.parent as View).findViewById<View>(R.id.clNoRecords).visibility)
    }

    @Test
    fun updateOrderEditsQuantitiesAndSavesThem() {
        openMyOrders()
        val (details, _) = openOrder("opened", "230001")
        details.findViewById<View>(R.id.btnUpdate).performClick()
        val updateIntent = nextStarted(details)
        val update = launch(UpdateOrderActivity::class.java, updateIntent)
        val rv = update.findViewById<RecyclerView>(R.id.rvCart)
        // The update screen shows the second line as 2 packets rather than 10 Kg, and its total
        // matches the details total of 34338.
        assertEquals(listOf("2.000 Nos", "2.000 Packet"), rows(rv).map { text(it, R.id.tvQuantity) })
        assertEquals(rs(34338.0), text(update, R.id.tvTotal))

        // Plus raises the welder from 2 to 3.
        click(rows(rv)[0], R.id.ivPlus)
        click(rows(rv)[1], R.id.tvQuantity)
        val dialog = dialogWith(R.id.etQuantity)
        val qty = dialog.findViewById<EditText>(R.id.etQuantity)
        qty.setText("0")
        dialog.findViewById<View>(R.id.btnSave).performClick()
        // A quantity of 0 is refused with an error and the dialog keeps it.
        assertEquals("Enter quantity", qty.error?.toString())
        qty.setText("4")
        dialog.findViewById<View>(R.id.btnSave).performClick()
        // The same settling step click uses, so the total reflects the saved quantity.
        waitFor { true }
        // 3 welders at 15399 and 4 packets of 5 kg at 354
        assertEquals(rs(3 * 15399.0 + 20 * 354.0), text(update, R.id.tvTotal))

        update.findViewById<View>(R.id.btnCheckout).performClick()
        waitFor("the update to be saved") { update.isFinishing }
        assertEquals("Order #230001 updated", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(update).resultCode)
        val order = synchronized(backend.store()) { backend.store().order("ELEC", "1001") }
        // Saved quantities are 3 and 20 kg; ChnLength carries the 4 packets entered for the second
        // line and "0" for the welder.
        assertEquals(listOf(Triple("EL-WM-200", 3.0, "0"), Triple("EL-E6013-25", 20.0, "4.0")),
            order.LineLevel.map { Triple(it.ItemCode, it.Quantity, it.ChnLength) })

        // back on the details screen the order reloads with the new total
        shadowOf(details).receiveResult(updateIntent, Activity.RESULT_OK, Intent())
        // The new total is the 53277 worked out above.
        waitFor("the order to reload") { text(details, R.id.tvTotal) == rs(53277.0) }
    }

    @Test
    fun updateOrderTakesAProductWithAnAltUnitButNoWeight() {
        // Gives the welder an alt unit but no weight before the order is opened; the saved
        // quantity must still be 2.
        synchronized(backend.store()) { backend.store().product("EL-WM-200", "").apply { AltUOM = "Box"; BWeight1 = null } }
        openMyOrders()
        val (details, _) = openOrder("opened", "230001")
        details.findViewById<View>(R.id.btnUpdate).performClick()
        val update = launch(UpdateOrderActivity::class.java, nextStarted(details))
        assertEquals(rs(34338.0), text(update, R.id.tvTotal))
        update.findViewById<View>(R.id.btnCheckout).performClick()
        waitFor("the update to be saved") { update.isFinishing }
        assertEquals(2.0, synchronized(backend.store()) { backend.store().order("ELEC", "1001").LineLevel[0].Quantity }, 0.0)
    }
}
