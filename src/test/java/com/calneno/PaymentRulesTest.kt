/*
 * Checks the rules under payments: amount caps on the order and invoice dialogs and on the payment
 * form, blank-amount checks, conversion to paise for the online gateway, and how one offline
 * payment is split across invoices. Each test opens a source screen: order details launched from
 * an intent, or one company's tab on the balances screen from the drawer. It then taps proceed,
 * picks online or offline in the dialog, and launches ProceedPaymentActivity with the intent the
 * dialog started. Store state is read or changed under the store's lock. One test swaps
 * Checkout.gateway, and @After puts back UNPAID after every test.
 */
package com.calneno

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.HomeActivity
import com.calneno.activity.InvoiceDetailsActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.activity.ProceedPaymentActivity
import com.calneno.fragment.AccountBalanceFragment
import com.calneno.fragment.AccountWalletHistoryFragment
import com.calneno.stub.Store
import com.google.android.material.tabs.TabLayout
import com.razorpay.Checkout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.Serializable
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The rules under the payment jobs: amount caps, how one payment is split, and the offline form's checks. */
class PaymentRulesTest : AppTest() {

    /** Every test starts from the seeded store. */
    @Before
    fun freshStore() = startBackend()

    /**
     * Undoes the amount-capturing gateway set in onlineAmountGoesToThePaymentServiceInWholePaise,
     * so no later test sees it.
     */
    @After
    fun unpaid() {
        Checkout.gateway = Checkout.UNPAID
    }

    @Test
    fun orderAmountIsCappedAtTheBalanceOnlyOffline() {
        val order = openOrder()
        // Online the dialog lets any amount through.
        order.findViewById<View>(R.id.btnProceedPayment).performClick()
        val online = proceedFrom(paymentDialog(), online = true, amount = "50000")
        // Online, 50000 passes through even though the balance is 29338 (total 34338 less the 5000
        // advance).
        assertEquals("50000", online.getStringExtra("payableAmount"))
        assertEquals(29338.0, online.getDoubleExtra("balanceAmount", 0.0), 0.001)

        order.findViewById<View>(R.id.btnProceedPayment).performClick()
        val screen = launch(ProceedPaymentActivity::class.java, proceedFrom(paymentDialog(), online = false))
        screen.findViewById<EditText>(R.id.etReferenceNo).setText("UTR1")
        val amount = screen.findViewById<EditText>(R.id.etAmount)
        // One paisa over the 29338 balance is enough to be refused.
        amount.setText("29338.01")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("amount is exceeded! original amount is 29338.0", amount.error)
        // downPayments keeps its single seeded entry, so nothing was posted.
        assertTrue(!screen.isFinishing && backend.store().downPayments.size == 1)
    }

    @Test
    fun onlineAmountGoesToThePaymentServiceInWholePaise() {
        var sent: Any? = null
        // Records the amount option, then hands off to UNPAID so the payment flow still completes.
        Checkout.gateway = Checkout.Gateway { activity, options, listener ->
            sent = options.get("amount")
            Checkout.UNPAID.pay(activity, options, listener)
        }
        val order = openOrder()
        order.findViewById<View>(R.id.btnProceedPayment).performClick()
        launch(ProceedPaymentActivity::class.java, proceedFrom(paymentDialog(), online = true, amount = "4999.15"))
        // 4999.15 rupees × 100 = 499915, sent as a Long.
        assertEquals(499915L, sent)
    }

    @Test
    fun invoiceAmountIsCappedOnlineInTheDialogAndOfflineOnTheForm() {
        val (_, page) = openWallet("ELEC")
        // Selecting row 0 sets the payable total to that invoice's 10665.
        select(page, 0)
        page.requireView().findViewById<View>(R.id.btnProceedPayment).performClick()
        val dialog = paymentDialog()
        dialog.findViewById<EditText>(R.id.etAmount).setText("")
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        assertEquals("Please enter amount", dialog.findViewById<EditText>(R.id.etAmount).error)
        dialog.findViewById<EditText>(R.id.etAmount).setText("10665.5")
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        // 10665.5 is over the 10665 cap, so the dialog shows the error and stays open.
        assertEquals("amount is exceeded! original amount is 10665.0", dialog.findViewById<EditText>(R.id.etAmount).error)
        assertTrue(dialog.isShowing)
        // Drains every started activity; generateSequence stops at the first null, so this checks
        // no payment screen was queued.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == ProceedPaymentActivity::class.java.name })

        // Offline the dialog passes it on; the form holds the selected total and caps there.
        val screen = launch(ProceedPaymentActivity::class.java, proceedFrom(dialog, online = false))
        val amount = screen.findViewById<EditText>(R.id.etAmount)
        // The form opens with the selected total, grouped and with two decimals.
        assertEquals("10,665.00", amount.text.toString())
        screen.findViewById<EditText>(R.id.etReferenceNo).setText("UTR2")
        amount.setText("10665.5")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("amount is exceeded! original amount is 10665.0", amount.error)
        // Refused on the form too: the screen stays open and no payment is stored.
        assertTrue(!screen.isFinishing && backend.store().payments.isEmpty())
    }

    @Test
    fun onlineAmountMustBeEnteredInTheOrderAndInvoiceDialogs() {
        val order = openOrder()
        order.findViewById<View>(R.id.btnProceedPayment).performClick()
        val dialog = paymentDialog()
        dialog.findViewById<EditText>(R.id.etAmount).setText("")
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        assertEquals("Please enter amount", dialog.findViewById<EditText>(R.id.etAmount).error)
        assertTrue(dialog.isShowing)

        val (_, page) = openWallet("DIST")
        row(page, 0).findViewById<View>(R.id.tvWalletDocNo).performClick()
        // Tapping the doc number opens the invoice details screen from the intent it started.
        val invoice = launch(InvoiceDetailsActivity::class.java, started(InvoiceDetailsActivity::class.java))
        waitFor("the invoice") { text(invoice, R.id.tvOrderNo) == "#240002" && !invoice.customProgressDialog.isShowing }
        invoice.findViewById<View>(R.id.btnProceedPayment).performClick()
        val invoiceDialog = paymentDialog()
        invoiceDialog.findViewById<EditText>(R.id.etAmount).setText("")
        invoiceDialog.findViewById<View>(R.id.btnProceed).performClick()
        assertEquals("Please enter amount", invoiceDialog.findViewById<EditText>(R.id.etAmount).error)
        assertTrue(invoiceDialog.isShowing)
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == ProceedPaymentActivity::class.java.name })
    }

    @Test
    fun onePaymentSettlesInvoicesInDateOrderPerCompany() {
        val store = backend.store()
        synchronized(store) {
            // Adds ELEC invoice 2090, dated 3 days ago with 1200 due, copying its customer fields
            // from 2001.
            val base = store.invoice("ELEC", "2001")
            Store.Invoice().apply {
                DBID = "ELEC"; DocEntry = "2090"; DocNum = "240090"; CustomerCode = "C10001"; CustomerName = base.CustomerName
                DocDate = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
                // It is put first in the store's list, yet the screen lists 240001 first, so the
                // screen's order does not come from the store's order.
                SlpCode = base.SlpCode; DocPrefix = base.DocPrefix; GLAccountCode = base.GLAccountCode; DocTotal = 1200.0; Balance = 1200.0
            }.also { store.invoices.add(0, it) }
        }
        // Within a company: oldest first, and the rest stay unpaid once the amount runs out.
        val (home, page) = openWallet("ELEC")
        assertEquals(listOf("#240001", "#240090"), column(page, R.id.tvWalletDocNo))
        select(page, 0)
        select(page, 1)
        page.requireView().findViewById<View>(R.id.btnProceedPayment).performClick()
        val first = proceedFrom(paymentDialog(), online = false)
        val screen = launch(ProceedPaymentActivity::class.java, first)
        // Both selected: 10665 + 1200 = 11865.
        assertEquals("11,865.00", text(screen, R.id.etAmount))
        screen.findViewById<EditText>(R.id.etAmount).setText("4000")
        screen.findViewById<EditText>(R.id.etReferenceNo).setText("UTR3")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor("the payment") { screen.isFinishing }
        // All 4000 goes to 2001, which owes 10665, and 2090 gets nothing.
        assertEquals(mapOf("2001" to 4000.0), synchronized(store) { store.payments.last().Applied })
        shadowOf(home).receiveResult(first, Activity.RESULT_OK, Intent())
        val balances = home.supportFragmentManager.findFragmentById(R.id.frame) as AccountBalanceFragment
        // 10665 − 4000 = 6665 left on 240001.
        waitFor("the list to reload") { balances.allTransactions.any { it.docNum == "240001" && it.balance == 6665.0 } }

        // Across companies (the account screen's own list): one posting per company, what is left
        // after the first company's invoices goes to the next.
        val all = balances.allTransactions
        assertEquals(listOf("240001", "240002", "240090"), all.map { it.docNum })
        // The account screen's whole list, both companies, is paid in one go as an offline payment
        // of 10000.
        val pay = Intent().putExtra("from", "account").putExtra("transactions", ArrayList(all) as Serializable)
            .putExtra("payableAmount", "10000").putExtra("isOnlinePayment", false)
        val again = launch(ProceedPaymentActivity::class.java, pay)
        again.findViewById<EditText>(R.id.etAmount).setText("10000")
        again.findViewById<EditText>(R.id.etReferenceNo).setText("UTR4")
        again.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor("both payments") { again.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        // The last two postings in store order: ELEC first, then DIST.
        val (elec, dist) = synchronized(store) { store.payments.takeLast(2) }
        // ELEC takes 6665 + 1200 = 7865.
        assertEquals(mapOf("2001" to 6665.0, "2090" to 1200.0), elec.Applied)
        // The remaining 10000 − 7865 = 2135 goes to DIST invoice 2002.
        assertEquals(listOf("DIST", "1", 2135.0), listOf(dist.DBID, dist.Flag, dist.Applied["2002"]))
    }

    @Test
    fun offlineFormNeedsAReferenceAnAmountAndAPastDate() {
        val (_, page) = openWallet("DIST")
        select(page, 0)
        page.requireView().findViewById<View>(R.id.btnProceedPayment).performClick()
        val screen = launch(ProceedPaymentActivity::class.java, proceedFrom(paymentDialog(), online = false))
        val reference = screen.findViewById<EditText>(R.id.etReferenceNo)
        val amount = screen.findViewById<EditText>(R.id.etAmount)
        amount.setText("0")
        // One submit flags both the blank reference and the zero amount.
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please enter payment reference no.", reference.error)
        assertEquals("Please enter amount", amount.error)

        screen.findViewById<View>(R.id.etPaymentDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The newest date allowed is no earlier than a minute ago, so today can be picked.
        assertTrue(picker.datePicker.maxDate >= System.currentTimeMillis() - 60_000)
        val day = LocalDate.now().minusDays(2)
        // DatePickerDialog months start at 0, hence monthValue − 1.
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the picker's listener so the field's text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Shown as dd/MM/yyyy, but stored below as dd-MM-yyyy.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.etPaymentDate))

        reference.setText("NEFT77")
        amount.setText("952")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor("the payment") { screen.isFinishing }
        val payment = synchronized(backend.store()) { backend.store().payments.last() }
        // The picked date, the reference and 952 applied to invoice 2002 all reach the stored
        // payment.
        assertEquals(listOf(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "NEFT77", mapOf("2002" to 952.0)),
            listOf(payment.DocDate, payment.PaymentNo, payment.Applied))
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private fun openOrder(): OrderDetailsActivity {
        logIn()
        // Launches order 1001 of ELEC directly with the extras a row would send, without going
        // through My orders.
        val order = launch(OrderDetailsActivity::class.java, Intent()
            .putExtra("DocEntry", "1001").putExtra("DBID", "ELEC").putExtra("TripStatus", "Inprogress")
            .putExtra("ClosedTripStatus", "").putExtra("from", "opened").putExtra("DocNumber", ""))
        waitFor("the order") { order.findViewById<TextView>(R.id.tvOrderNo).text.toString() == "#230001" }
        return order
    }

    /**
     * Picks online or offline, optionally replaces the amount, taps proceed and returns the
     * payment screen's started intent.
     */
    private fun proceedFrom(dialog: Dialog, online: Boolean, amount: String? = null): Intent {
        dialog.findViewById<RadioButton>(if (online) R.id.rbOnline else R.id.rbOffline).isChecked = true
        if (amount != null) dialog.findViewById<EditText>(R.id.etAmount).setText(amount)
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        return started(ProceedPaymentActivity::class.java)
    }

    private fun paymentDialog(): Dialog {
        var dialog: Dialog? = null
        waitFor("the payment dialog") {
            // The last showing dialog that holds the online radio button is the payment dialog.
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.rbOnline) != null }
            dialog != null
        }
        return dialog!!
    }

    /** Balances from the drawer, then one company's tab. */
    private fun openWallet(dbid: String): Pair<HomeActivity, AccountWalletHistoryFragment> {
        logIn()
        val home = launch(HomeActivity::class.java)
        home.drawerHeader.findViewById<View>(R.id.llAccountBalance).performClick()
        var balances: AccountBalanceFragment? = null
        waitFor("the balances") {
            balances = home.supportFragmentManager.findFragmentById(R.id.frame) as? AccountBalanceFragment
            balances?.view?.findViewById<TabLayout>(R.id.tlAccount)?.tabCount == 2
        }
        // Tab 0 is ELEC; any other dbid selects tab 1.
        balances!!.requireView().findViewById<TabLayout>(R.id.tlAccount).getTabAt(if (dbid == "ELEC") 0 else 1)!!.select()
        var page: AccountWalletHistoryFragment? = null
        waitFor("the $dbid invoices") {
            // Waits for a resumed page whose transactions are all of this dbid and whose first row
            // is bound, so the other company's page is not picked up by mistake.
            page = balances!!.childFragmentManager.fragments.filterIsInstance<AccountWalletHistoryFragment>()
                .firstOrNull { it.isResumed && it.transactions.isNotEmpty() && it.transactions.all { t -> t.DBID == dbid } }
            page?.view?.findViewById<RecyclerView>(R.id.rvAccountHistory)?.findViewHolderForAdapterPosition(0) != null
        }
        return home to page!!
    }

    private fun select(page: AccountWalletHistoryFragment, row: Int) {
        row(page, row).findViewById<View>(R.id.clContainer).performClick()
    }

    private fun column(page: AccountWalletHistoryFragment, id: Int): List<String> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvAccountHistory)
        return (0 until list.adapter!!.itemCount).map { row(page, it).findViewById<TextView>(id).text.toString() }
    }

    /** The row's view, scrolled into sight. */
    private fun row(page: AccountWalletHistoryFragment, position: Int): View {
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvAccountHistory)
        // A row off screen has no view holder, so it is scrolled to and the looper run before the
        // lookup; the !! throws if it is still missing.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * This class extends AppTest rather than OrderScreensTest, so it keeps its own copy of this
     * lookup.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
