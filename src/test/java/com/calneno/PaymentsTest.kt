/*
 * Robolectric tests drive the payment flows from the screens down to the seeded backend store:
 * paying an order offline with a proof photo or online through the checkout hook, paying invoices
 * from the account balances and the invoice details, and the drawer's payment chooser. Most tests
 * open a screen, choose an option in the payment dialog, capture the intent it starts, launch that
 * activity themselves and then pass each activity result back up the chain by hand. Store reads
 * happen inside synchronized blocks on the store, and Checkout.gateway is static, so it is set per
 * test and reset after each one.
 */
package com.calneno

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.HomeActivity
import com.calneno.activity.InvoiceDetailsActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.activity.PaymentSuccessActivity
import com.calneno.activity.ProceedPaymentActivity
import com.calneno.activity.login.ImagePickerActivity
import com.calneno.fragment.AccountBalanceFragment
import com.calneno.fragment.AccountWalletHistoryFragment
import com.calneno.fragment.MyOrdersFragment
import com.calneno.model.PaymentSuccessModel
import com.google.android.material.tabs.TabLayout
import com.razorpay.Checkout
import com.razorpay.PaymentData
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J22–J26: paying orders and invoices, the balances, the receipt and the drawer's payment chooser. */
class PaymentsTest : AppTest() {

    /** Every test starts from the seeded store. */
    @Before
    fun freshStore() = startBackend()

    /**
     * Runs before every test, alongside freshStore.
     */
    @Before
    fun forgetFileProviderPaths() {
        // FileProvider keeps its paths per authority in a static cache, which would still point into an
        // earlier test's data directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Resets the static gateway so that a paid hook set by one test never carries over into the
     * next. Later online payments answer unpaid unless a test sets a gateway again.
     */
    @After
    fun unpaid() {
        Checkout.gateway = Checkout.UNPAID
    }

    /**
     * An offline payment needs a payment type, a reference, an amount and an attached image before
     * the screen records a down-payment request and uploads the image.
     */
    @Test
    fun orderIsPaidOfflineWithAProofImage() {
        val order = openOrder("1007", "230007")
        val pay = choosePayment(order, online = false)
        // The default is true, so this passes only when the dialog explicitly put false into the
        // intent.
        assertFalse(pay.getBooleanExtra("isOnlinePayment", true))
        val screen = launch(ProceedPaymentActivity::class.java, pay)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cvOfflinePayment).visibility)
        // The amount field is prefilled with the order's payable amount, formatted with thousands
        // separators.
        assertEquals("10,124.00", text(screen, R.id.etAmount))
        // The payment date defaults to today's date, formatted as day/month/year.
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()), text(screen, R.id.etPaymentDate))

        // Selects the second payment type in the spinner, which the request below records as "BT".
        screen.findViewById<Spinner>(R.id.sprPaymentType).setSelection(1)
        screen.findViewById<EditText>(R.id.etReferenceNo).setText("UTR5566778")
        // The comma is typed on purpose: "2,500" must be recorded as 2500.0.
        screen.findViewById<EditText>(R.id.etAmount).setText("2,500")
        // attachImage returns the photo's file name, and the screen shows that same name in
        // tvImage.
        val file = attachImage(screen)
        assertEquals(file, text(screen, R.id.tvImage))
        // Counts under the store's lock, because the backend writes to these lists from another
        // thread.
        val before = synchronized(backend.store()) { backend.store().downPayments.size }
        screen.findViewById<View>(R.id.btnSubmit).performClick()

        // The screen finishes only after the request has been recorded, so the store can be read
        // once this wait ends.
        waitFor("the request to be recorded") { screen.isFinishing }
        val request = synchronized(backend.store()) { backend.store().downPayments.last() }
        assertEquals(before + 1, backend.store().downPayments.size)
        assertEquals("Payment request #${request.DocNum} recorded for order #230007", toast())
        assertEquals(listOf("1007", "BT", "UTR5566778", 2500.0), listOf(request.OrderEntry, request.PaymentType, request.PaymentNo, request.Amount))
        // The uploaded bytes are stored under the request's attachment name and must match PHOTO
        // exactly.
        assertArrayEquals(PHOTO, backend.store().uploads[request.AttFileName])
    }

    @Test
    fun orderPaidOnlineShowsTheReceiptWhichIsShared() {
        // Order 1001 starts with ₹5,000 already paid as advance.
        val order = openOrder("1001", "230001")
        assertEquals("₹5,000.00", text(order, R.id.tvAdvancePayment))
        // A pair holds the counts of requests and payments, so both can be compared in one assert.
        val before = synchronized(backend.store()) { backend.store().downPayments.size to backend.store().payments.size }

        // The payment service answers unpaid: the screen closes and nothing is posted.
        val unpaid = launch(ProceedPaymentActivity::class.java, choosePayment(order, online = true, amount = "10000"))
        // An online payment hides the offline card entirely.
        assertEquals(View.GONE, unpaid.findViewById<View>(R.id.cvOfflinePayment).visibility)
        // With the default unpaid gateway, the screen closes on its own.
        waitFor("the screen to close") { unpaid.isFinishing }
        // Neither a down-payment request nor a payment was posted by the unpaid attempt.
        assertEquals(before, backend.store().downPayments.size to backend.store().payments.size)

        // From here on, the checkout answers success with this id, which becomes the PaymentNo.
        Checkout.gateway = paid("pay_QX12ab34")
        val pay = choosePayment(order, online = true, amount = "10000")
        val screen = launch(ProceedPaymentActivity::class.java, pay)
        // The receipt intent is only captured here; it is launched at the next step.
        val receipt = started(PaymentSuccessActivity::class.java)
        val store = backend.store()
        val request = synchronized(store) { store.downPayments.last() }
        val payment = synchronized(store) { store.payments.last() }
        // After an online payment the request has a zero balance and carries the gateway id as its
        // reference.
        assertEquals(listOf("1001", 0.0, "pay_QX12ab34"), listOf(request.OrderEntry, request.Balance, request.PaymentNo))
        // The payment is applied in full to the new request's DocEntry: 10,000 against that one
        // document.
        assertEquals(listOf("Y", "0", 10000.0, mapOf(request.DocEntry to 10000.0)), listOf(payment.AgainstAR, payment.Flag, payment.Total, payment.Applied))

        val success = launch(PaymentSuccessActivity::class.java, receipt)
        assertEquals("₹10,000.00", text(success, R.id.tvTotal))
        assertEquals("pay_QX12ab34", text(success, R.id.tvPaymentRefId))
        assertEquals("Ravi Hardware Stores", text(success, R.id.tvUserName))
        assertEquals(SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date()), text(success, R.id.tvDate))
        val rows = success.findViewById<RecyclerView>(R.id.rvInvoiceDetails)
        // Rows bind asynchronously, so the first view holder is awaited before it is read.
        waitFor("the paid document") { rows.findViewHolderForAdapterPosition(0) != null }
        assertEquals("#${payment.DocNum}", text(rows.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvPaymentNo))
        assertEquals("₹10,000.00", text(rows.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvTotalPaidPerCompany))
        // Each receipt row holds a nested list of the documents that payment settled.
        val documents = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvInvoice)
        waitFor("the paid request") { documents.findViewHolderForAdapterPosition(0) != null }
        assertEquals("#${request.DocNum}", text(documents.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvInvoiceNo))
        assertEquals("₹10,000.00", text(documents.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvAmount))

        // Share saves a screenshot of the receipt and offers it through a chooser.
        success.findViewById<View>(R.id.btnShare).performClick()
        val chooser = startedWhere("the chooser") { it.action == Intent.ACTION_CHOOSER }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.calneno.provider", image.authority)
        // The screenshot is written under the external cache directory, and it must not be empty.
        assertTrue(File(success.externalCacheDir, "Images/screenshot.png").length() > 0)

        // Done sets RESULT_OK. The results are then relayed by hand: receipt to payment screen,
        // and payment screen to order, and each of them finishes.
        success.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(success).resultCode)
        shadowOf(screen).receiveResult(receipt, Activity.RESULT_OK, Intent())
        assertTrue(screen.isFinishing)
        shadowOf(order).receiveResult(pay, shadowOf(screen).resultCode, Intent())
        assertTrue(order.isFinishing)

        // Reopening the order shows the new advance: 5,000 + 10,000 = ₹15,000.
        val again = openOrder("1001", "230001")
        assertEquals("₹15,000.00", text(again, R.id.tvAdvancePayment))
        assertEquals("₹19,338.00", text(again, R.id.tvBalance))
    }

    @Test
    fun onlineOrderPaymentWhoseRequestIsNoLongerPendingSaysSo() {
        val order = openOrder("1001", "230001")
        // A gateway that never answers, so the test can call onPaymentSuccess itself and control
        // the timing.
        Checkout.gateway = Checkout.Gateway { _, _, _ -> }
        val screen = launch(ProceedPaymentActivity::class.java, choosePayment(order, online = true, amount = "1000"))
        val store = backend.store()
        val before = synchronized(store) { store.downPayments.size }
        // Called on the test thread, which is the main looper, so main-thread callbacks do not run
        // until this test yields.
        screen.onPaymentSuccess("pay_QX56cd78", PaymentData())
        // The request is settled before the app, whose looper waits here, asks for its details.
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds until the backend has recorded the new request.
        while (synchronized(store) { store.downPayments.size } == before && System.currentTimeMillis() < end) Thread.sleep(10)
        // Zeroing the balance leaves no pending request when the app looks it up.
        synchronized(store) { store.downPayments.last().Balance = 0.0 }
        waitFor("the failure") { toast() == "No pending payment found" }
        // The screen stays open and shows the error rather than moving on to a receipt.
        assertFalse(screen.isFinishing)
    }

    /**
     * Both the invoice path and the order path must record a payment even when the GL account code
     * and the document prefix are null.
     */
    @Test
    fun onlinePaymentsWithoutAGlAccountCodeOrPrefixAreRecorded() {
        synchronized(backend.store()) {
            // Invoice 2001 and order 1001 are both changed before any screen loads them.
            backend.store().invoice("ELEC", "2001").apply { GLAccountCode = null; DocPrefix = null }
            backend.store().order("ELEC", "1001").apply { GLAccountCode = null; DocPrefix = null }
        }
        val (_, balances) = openBalances()
        val welding = walletPage(balances, "ELEC")
        // Tapping a row's container selects that invoice and reveals the proceed button.
        welding.requireView().findViewById<RecyclerView>(R.id.rvAccountHistory).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.clContainer).performClick()
        welding.requireView().findViewById<View>(R.id.btnProceedPayment).performClick()
        Checkout.gateway = paid("pay_GL0001aa")
        // No amount is typed, so the amount prefilled by the dialog is used.
        launch(ProceedPaymentActivity::class.java, proceedFrom(paymentDialog(), online = true))
        started(PaymentSuccessActivity::class.java)
        // single() passes only if this is the first and only payment in the store.
        val payment = synchronized(backend.store()) { backend.store().payments.single() }
        // The test expects Flag "0" for this online payment.
        assertEquals(listOf("0", "pay_GL0001aa"), listOf(payment.Flag, payment.PaymentNo))

        // The same check now runs through the order screen.
        val order = openOrder("1001", "230001")
        Checkout.gateway = paid("pay_GL0002bb")
        launch(ProceedPaymentActivity::class.java, choosePayment(order, online = true, amount = "1000"))
        started(PaymentSuccessActivity::class.java)
        assertEquals("pay_GL0002bb", synchronized(backend.store()) { backend.store().payments.last().PaymentNo })
    }

    @Test
    fun balancesListOpenInvoicesAndPaidOnesLeave() {
        val (home, balances) = openBalances()
        // The balance of each company is shown with Dr while the customer owes money.
        assertEquals("₹5,665.00 Dr", text(balances.requireView(), R.id.tvElectBalance))
        assertEquals("₹13,952.00 Dr", text(balances.requireView(), R.id.tvDistBalance))
        val tabs = balances.requireView().findViewById<TabLayout>(R.id.tlAccount)
        assertEquals(listOf("Contoso Welding", "Contoso Metal Supply"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val welding = walletPage(balances, "ELEC")
        val list = welding.requireView().findViewById<RecyclerView>(R.id.rvAccountHistory)
        // Welding has exactly one open invoice, #240001.
        assertEquals(listOf("#240001"), column(list, R.id.tvWalletDocNo))
        val proceed = welding.requireView().findViewById<View>(R.id.btnProceedPayment)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clContainer).performClick()
        assertEquals(View.VISIBLE, proceed.visibility)
        proceed.performClick()
        val pay = proceedFrom(paymentDialog(), online = false)
        // The intent is marked as coming from the account balances, not from an order.
        assertEquals("account", pay.getStringExtra("from"))

        val screen = launch(ProceedPaymentActivity::class.java, pay)
        // The amount is prefilled with the selected invoice's amount, 10,665.
        assertEquals("10,665.00", text(screen, R.id.etAmount))
        screen.findViewById<EditText>(R.id.etReferenceNo).setText("CHQ004512")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor("the payment") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val payment = synchronized(backend.store()) { backend.store().payments.last() }
        // The test expects Flag "1" for this offline payment against the account, type "Cash",
        // applied in full to invoice 2001.
        assertEquals(listOf("1", "Cash", "CHQ004512", mapOf("2001" to 10665.0)), listOf(payment.Flag, payment.PaymentType, payment.PaymentNo, payment.Applied))

        // The result is delivered to Home, which hosts the fragment that opened the dialog, so the
        // list there reloads.
        shadowOf(home).receiveResult(pay, Activity.RESULT_OK, Intent())
        // The paid invoice is no longer open, so the list empties; view and adapter may be briefly
        // null during the reload.
        waitFor("the paid invoice to leave") {
            welding.view?.findViewById<RecyclerView>(R.id.rvAccountHistory)?.adapter?.itemCount == 0
        }
        // With nothing selected, the proceed button hides again.
        assertEquals(View.GONE, welding.requireView().findViewById<View>(R.id.btnProceedPayment).visibility)
        // The balance refreshes only on resume: 5,665 owed − 10,665 paid = −5,000, shown as
        // ₹5,000.00 Cr.
        homeController.pause().resume()
        waitFor("the new balance") { text(balances.requireView(), R.id.tvElectBalance) == "₹5,000.00 Cr" }
    }

    @Test
    fun aPaymentReloadsTheInvoicesOnceHoweverOftenTheBalancesResumed() {
        val (home, balances) = openBalances()
        // Two extra resumes, each awaited, must not make a later payment reload the invoices more
        // than once.
        repeat(2) {
            homeController.pause().resume()
            waitFor("the balances to reload") { !home.customProgressDialog.isShowing }
        }
        val welding = walletPage(balances, "ELEC")
        welding.requireView().findViewById<RecyclerView>(R.id.rvAccountHistory).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.clContainer).performClick()
        welding.requireView().findViewById<View>(R.id.btnProceedPayment).performClick()
        val pay = proceedFrom(paymentDialog(), online = false)
        // The log is cleared so that only the lines written after the payment result are counted.
        ShadowLog.clear()
        shadowOf(home).receiveResult(pay, Activity.RESULT_OK, Intent())
        waitFor("the invoices to reload") { !home.customProgressDialog.isShowing }
        // Exactly one "access_history" log line means exactly one reload of the invoices.
        assertEquals(1, ShadowLog.getLogsForTag("access_history").size)
    }

    @Test
    fun balancesShownWhenHomeIsRecreatedComeBackWithoutACrash() {
        val (_, balances) = openBalances()
        walletPage(balances, "ELEC")
        // Recreating Home while a balances page is shown must restore the fragments; the test
        // passes once a view exists again.
        homeController.recreate()
        waitFor("Home again") { homeController.get().supportFragmentManager.findFragmentById(R.id.frame)?.view != null }
    }

    @Test
    fun invoiceDetailsShowItsTotalsAndPayIt() {
        val (_, balances) = openBalances()
        val metals = walletPage(balances, "DIST")
        val list = metals.requireView().findViewById<RecyclerView>(R.id.rvAccountHistory)
        // Tapping the document number, rather than the row container, opens the invoice details.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvWalletDocNo).performClick()
        val open = started(InvoiceDetailsActivity::class.java)
        assertEquals(listOf("2002", "DIST"), listOf(open.getStringExtra("DocEntry"), open.getStringExtra("DBID")))

        val invoice = launch(InvoiceDetailsActivity::class.java, open)
        val lines = invoice.findViewById<RecyclerView>(R.id.rvOrderProducts)
        // Waits for both the single product line and the address, so every field below is already
        // filled.
        waitFor("the invoice") { lines.adapter?.itemCount == 1 && text(invoice, R.id.tvDeliveryAddress).isNotEmpty() }
        assertEquals("#240002", text(invoice, R.id.tvOrderNo))
        assertEquals("₹11,400.00", text(invoice, R.id.tvSubTotal))
        assertEquals("₹500.00", text(invoice, R.id.tvFreightCharges))
        assertEquals(View.GONE, invoice.findViewById<View>(R.id.trDiscountValue).visibility)
        // The taxable value is the subtotal plus freight: 11,400 + 500 = 11,900; no discount row
        // is shown.
        assertEquals("₹11,900.00", text(invoice, R.id.tvTaxableValue))
        // 2,142 is 18% of 11,900.
        assertEquals("₹2,142.00", text(invoice, R.id.tvGst))
        assertEquals(View.GONE, invoice.findViewById<View>(R.id.trTcs).visibility)
        assertEquals("₹13,952.00", text(invoice, R.id.tvTotal))
        assertTrue(text(invoice, R.id.tvDeliveryAddress).contains("GODOWN 2, SAI COMPLEX"))

        Checkout.gateway = paid("pay_INV2002x")
        invoice.findViewById<View>(R.id.btnProceedPayment).performClick()
        // A partial payment of 3,952 against the 13,952 total.
        val pay = proceedFrom(paymentDialog(), online = true, amount = "3952")
        val screen = launch(ProceedPaymentActivity::class.java, pay)
        val receipt = started(PaymentSuccessActivity::class.java)
        // The receipt intent carries the paid companies and documents as a serializable list.
        val paid = (receipt.getSerializableExtra("transactions") as ArrayList<*>).map { it as PaymentSuccessModel }
        assertEquals(listOf("DIST" to 3952.0), paid.map { it.dbid to it.amount })
        assertEquals(listOf("240002" to "3952.0"), paid[0].invoices.map { it.docNum to it.payAmount })
        // The invoice keeps 13,952 − 3,952 = 10,000 outstanding.
        assertEquals(10000.0, synchronized(backend.store()) { backend.store().invoice("DIST", "2002").Balance }, 0.001)

        // Relaying the results closes the invoice screen with RESULT_OK.
        shadowOf(screen).receiveResult(receipt, Activity.RESULT_OK, Intent())
        shadowOf(invoice).receiveResult(pay, shadowOf(screen).resultCode, Intent())
        assertTrue(invoice.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(invoice).resultCode)
    }

    @Test
    fun invoiceDetailsShowAnInvoiceWithoutImagesOrLines() {
        val store = backend.store()
        // Every product on the invoice lines loses its image URL, so the lines must render without
        // images.
        synchronized(store) { store.invoice("DIST", "2002").LineLevel.forEach { store.product(it.ItemCode, "").ImageUrl = null } }
        // The test logs in and opens the details directly, without going through the balances.
        logIn()
        val open = Intent().putExtra("DocEntry", "2002").putExtra("DBID", "DIST")
        var invoice = launch(InvoiceDetailsActivity::class.java, open)
        waitFor("the invoice") { invoice.findViewById<RecyclerView>(R.id.rvOrderProducts).adapter?.itemCount == 1 && !invoice.customProgressDialog.isShowing }
        assertEquals("₹11,400.00", text(invoice, R.id.tvSubTotal))

        // Now the invoice has no lines at all.
        synchronized(store) { store.invoice("DIST", "2002").LineLevel.clear() }
        invoice = launch(InvoiceDetailsActivity::class.java, open)
        waitFor("the invoice") { text(invoice, R.id.tvOrderNo) == "#240002" && !invoice.customProgressDialog.isShowing }
        // The subtotal falls to zero, while the total below still shows ₹13,952.00, so the total
        // does not follow the lines.
        assertEquals("₹0.00", text(invoice, R.id.tvSubTotal))
        assertEquals(View.GONE, invoice.findViewById<View>(R.id.trTcs).visibility)
        assertEquals("₹13,952.00", text(invoice, R.id.tvTotal))
    }

    @Test
    fun paymentChooserOpensOrdersOrBalancesAndIsShared() {
        logIn()
        val home = launch(HomeActivity::class.java)
        home.drawerHeader.findViewById<View>(R.id.llPayment).performClick()
        var dialog = chooser()
        // Proceeding with neither option checked shows a toast and keeps the dialog open.
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        assertEquals("Please select Sales Order/Invoice to proceed", toast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.ivShare).performClick()
        val share = startedWhere("the chooser") { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text starts with a fixed phrase, and the image goes through the app's
        // FileProvider authority.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hey, checkout new payment feature of "))
        assertEquals("com.calneno.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        dialog.findViewById<RadioButton>(R.id.rbOrder).isChecked = true
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        // Runs the pending fragment transaction before the frame is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame) is MyOrdersFragment)

        home.drawerHeader.findViewById<View>(R.id.llPayment).performClick()
        dialog = chooser()
        dialog.findViewById<RadioButton>(R.id.rbInvoice).isChecked = true
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame) is AccountBalanceFragment)
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private lateinit var homeController: org.robolectric.android.controller.ActivityController<HomeActivity>

    /** Opens an open order as My orders does. */
    private fun openOrder(docEntry: String, docNum: String): OrderDetailsActivity {
        // Opens order details with the same extras the orders list passes, for company ELEC.
        logIn()
        val order = launch(OrderDetailsActivity::class.java, Intent()
            .putExtra("DocEntry", docEntry).putExtra("DBID", "ELEC").putExtra("TripStatus", "Inprogress")
            .putExtra("ClosedTripStatus", "").putExtra("from", "opened").putExtra("DocNumber", ""))
        // The order number appears once the order has loaded.
        waitFor("the order") { text(order, R.id.tvOrderNo) == "#$docNum" }
        return order
    }

    /** Proceed on the order, the payment option and amount, and the intent that opens the payment screen. */
    private fun choosePayment(order: OrderDetailsActivity, online: Boolean, amount: String? = null): Intent {
        // Proceed on the order opens the payment dialog.
        order.findViewById<View>(R.id.btnProceedPayment).performClick()
        return proceedFrom(paymentDialog(), online, amount)
    }

    /**
     * Chooses online or offline, overwrites the amount only when one is given, and proceeds. It
     * returns the intent captured for ProceedPaymentActivity, after checking that the dialog was
     * dismissed.
     */
    private fun proceedFrom(dialog: Dialog, online: Boolean, amount: String? = null): Intent {
        dialog.findViewById<RadioButton>(if (online) R.id.rbOnline else R.id.rbOffline).isChecked = true
        if (amount != null) dialog.findViewById<EditText>(R.id.etAmount).setText(amount)
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        val next = started(ProceedPaymentActivity::class.java)
        assertFalse(dialog.isShowing)
        return next
    }

    /**
     * The payment dialog is the one with an online option.
     */
    private fun paymentDialog(): Dialog = shownDialog { it.findViewById<View>(R.id.rbOnline) != null }

    /**
     * The drawer chooser is the one with an order option.
     */
    private fun chooser(): Dialog = shownDialog { it.findViewById<View>(R.id.rbOrder) != null }

    private fun shownDialog(match: (Dialog) -> Boolean): Dialog {
        var dialog: Dialog? = null
        waitFor("the dialog") {
            // lastOrNull picks the most recently shown dialog that is still showing and matches.
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && match(it) }
            dialog != null
        }
        return dialog!!
    }

    /** A payment service that answers paid with [id]. */
    private fun paid(id: String) = Checkout.Gateway { _, _, listener ->
        Handler(Looper.getMainLooper()).post { listener.onPaymentSuccess(id, PaymentData()) }
    }

    private fun openBalances(): Pair<HomeActivity, AccountBalanceFragment> {
        logIn()
        // The controller is kept so that later steps can pause, resume or recreate this same Home.
        homeController = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        val home = homeController.get()
        home.drawerHeader.findViewById<View>(R.id.llAccountBalance).performClick()
        var fragment: AccountBalanceFragment? = null
        waitFor("the balances") {
            fragment = home.supportFragmentManager.findFragmentById(R.id.frame) as? AccountBalanceFragment
            // Two tabs mean that both companies' balances have loaded.
            fragment?.view?.findViewById<TabLayout>(R.id.tlAccount)?.tabCount == 2
        }
        return home to fragment!!
    }

    /** The tab page listing one company's open invoices. */
    private fun walletPage(balances: AccountBalanceFragment, dbid: String): AccountWalletHistoryFragment {
        val tabs = balances.requireView().findViewById<TabLayout>(R.id.tlAccount)
        // ELEC is the first tab; any other DBID selects the second.
        tabs.getTabAt(if (dbid == "ELEC") 0 else 1)!!.select()
        var page: AccountWalletHistoryFragment? = null
        waitFor("the $dbid invoices") {
            // Several pages can be attached at once, so this takes the resumed page whose
            // transactions all belong to dbid. The isNotEmpty check is needed because all() is
            // true on an empty list.
            page = balances.childFragmentManager.fragments.filterIsInstance<AccountWalletHistoryFragment>()
                .firstOrNull { it.isResumed && it.transactions.all { t -> t.DBID == dbid } && it.transactions.isNotEmpty() }
            // Returns only once the first row is bound, since callers click it straight away.
            page?.view?.findViewById<RecyclerView>(R.id.rvAccountHistory)?.findViewHolderForAdapterPosition(0) != null
        }
        return page!!
    }

    /** Takes a photo through the image picker, after the permission check. */
    private fun attachImage(screen: ProceedPaymentActivity): String {
        // Granting both permissions up front lets the picker open without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.btnSelectImage).performClick()
        val options = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog
        // Chooses the first option, which must send option 0 to the picker.
        options.listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val pick = started(ImagePickerActivity::class.java)
        assertEquals(0, pick.getIntExtra("image_picker_option", -1))
        val picker = launch(ImagePickerActivity::class.java, pick)
        // The picker starts the camera for a result and names the output URI.
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The PHOTO bytes are written at the picker's cache path named by that URI, so the file
        // exists when the capture result arrives.
        File(picker.cacheDir, photo.lastPathSegment!!).writeBytes(PHOTO)
        // A null data intent: the picker reads back the file it named itself.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The picker's own result is relayed to the payment screen.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return photo.lastPathSegment!!
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Reads one text per row, so every row must already be bound.
     */
    private fun column(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map {
        text(list.findViewHolderForAdapterPosition(it)!!.itemView, id)
    }

    /**
     * PHOTO is compared byte for byte with the upload in the offline test.
     */
    companion object {
        /** A tiny JPEG-like payload; the app only uploads the bytes. */
        val PHOTO = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 5, 6, 7, 8, 0xFF.toByte(), 0xD9.toByte())
    }
}
