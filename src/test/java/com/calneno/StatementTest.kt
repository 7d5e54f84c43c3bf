/*
 * Exercises the account statement reached from Home's drawer. A filter dialog of company and dates
 * is filled through the date pickers, Submit loads the statement, and the tests read its header,
 * balances and rows. Expected amounts come from the backend store's outstanding values, formatted
 * the way the screen shows them, so no number is hard-coded. The PDF export is captured through an
 * output stream registered for the Downloads insert and read back with PDFBox text extraction.
 * Helpers look up the newest filter dialog and showing date picker on every call instead of
 * keeping references.
 */
package com.calneno

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.HomeActivity
import com.calneno.activity.PdfPreviewActivity
import com.calneno.activity.PdfViewActivity
import com.calneno.fragment.AccountStatementFragment
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** J27: the account statement from the drawer, its PDF export and a document's own PDF. */
class StatementTest : AppTest() {

    /**
     * The format the date fields show after a pick.
     */
    private val shownDate = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    /**
     * The format of the dates in the statement's From/To line.
     */
    private val serverDate = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    @Test
    fun statementIsShownExportedAsPdfAndItsInvoiceOpens() {
        val (home, statement) = openStatement()
        filter().findViewById<Spinner>(R.id.spCompany).setSelection(0)
        pick(R.id.etFromDate, LocalDate.now().minusDays(60))
        submit()
        val view = statement.requireView()
        // Waits for both the company name and the closing-balance row, because the data arrives
        // after Submit.
        waitFor("the statement") { text(view, R.id.tvCompanyName).isNotEmpty() && view.findViewById<View>(R.id.llClosingBalance).visibility == View.VISIBLE }

        assertEquals("Contoso Welding", text(view, R.id.tvCompanyName))
        assertTrue(text(view, R.id.tvCustomerAddress).startsWith("C10001\nRAVI HARDWARE STORES,\nOFFICE 101, SHIVAJI CHAMBERS"))
        // The invoice paid before the period leaves nothing open; the period ends today, so the
        // closing balance is what the ledger says is owed now.
        assertEquals("0.00 Dr", text(view, R.id.tvOpeningBalance))
        // Computed from the store, so the expected value follows the seeded ledger.
        val closing = amount(backend.store().outstanding("ELEC", "C10001")) + " Dr"
        assertEquals(closing, text(view, R.id.tvClosingBalance))
        val rows = view.findViewById<RecyclerView>(R.id.rvStatementHistory)
        // The exact row order is asserted, not just which rows are present.
        assertEquals(listOf("240001", "RC-240001", "250001"), docRefs(rows))
        // With rows present the download action is visible; the empty-statement test expects it
        // hidden.
        assertTrue(home.getOptionsMenu()!!.findItem(R.id.action_download).isVisible)

        shadowOf(home).clickMenuItem(R.id.action_download)
        val export = nextStarted(home)
        assertEquals(PdfPreviewActivity::class.java.name, export.component!!.className)
        val preview = launch(PdfPreviewActivity::class.java, export)
        val saved = ByteArrayOutputStream()
        // Fixes the id of the next insert so the Downloads URI the preview writes to matches the
        // one registered below, whose stream keeps the PDF bytes in memory.
        shadowOf(preview.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(preview.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), saved)
        button(preview.window.decorView, "Next").performClick()
        // The file name is VNC_STATEMENT_ followed by an eight-digit and a six-digit group.
        assertTrue(toast()!!.matches(Regex("file saved into Download/VNC_STATEMENT_\\d{8}_\\d{6}\\.pdf")))
        assertTrue(preview.isFinishing)
        // PDFBox parses the captured bytes, and its text extraction gives the lines checked below.
        val pdf = PDDocument.load(saved.toByteArray()).use { PDFTextStripper().getText(it) }
        for (line in listOf("Page 1 of 1", "Contoso Welding", "Statement of Account", "Opening Balance : 0.00 Dr", "AR Invoice",
                "RC-240001", "Closing Balance : $closing"))
            assertTrue("PDF lacks $line", pdf.contains(line))

        // Tapping an invoice's document reference opens that document's own PDF in a viewer.
        row(rows, "240001").findViewById<View>(R.id.tvDocRef).performClick()
        val open = nextStarted(home)
        assertEquals(PdfViewActivity::class.java.name, open.component!!.className)
        assertEquals("ELEC_14_2001.pdf", open.getStringExtra("title"))
        val viewer = launch(PdfViewActivity::class.java, open)
        // Polled until the viewer's text holds the invoice number.
        waitFor("the invoice PDF") { text(viewer.window.decorView, R.id.pdfView).contains("Tax Invoice No. 240001") }
        viewer.findViewById<View>(R.id.ivPdfDownload).performClick()
        assertEquals("Downloading File", toast())
    }

    @Test
    fun datesStopAtTodayAndSpanAtMostTwelveMonths() {
        val (home, statement) = openStatement()
        val today = LocalDate.now()
        filter().findViewById<View>(R.id.etToDate).performClick()
        val toPicker = picker()
        // maxDate lies within a minute of now, so the To picker cannot go past today; the minute
        // is slack for elapsed time.
        assertTrue(Math.abs(toPicker.datePicker.maxDate - System.currentTimeMillis()) < 60_000)
        // Accepting the picker unchanged leaves To at today.
        toPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        filter().findViewById<View>(R.id.etFromDate).performClick()
        assertTrue(Math.abs(picker().datePicker.maxDate - System.currentTimeMillis()) < 60_000)
        // Closed without a choice, leaving From as it was.
        picker().dismiss()

        // Thirteen months before the end date is refused; the field and the request keep the old date.
        pick(R.id.etFromDate, today.minusMonths(13))
        assertEquals("From date and To date should be within one year", toast())
        assertEquals(today.format(shownDate), filter().findViewById<EditText>(R.id.etFromDate).text.toString())
        submit()
        // The statement then covers just today, with both ends in dd-MM-yyyy.
        waitFor("the statement") { text(statement.requireView(), R.id.tvDate) == "From: ${today.format(serverDate)} To: ${today.format(serverDate)}" }

        // A From date chosen before any To date passes the picker, but Submit refuses it and stays open.
        home.drawerHeader.findViewById<View>(R.id.llAccountStatement).performClick()
        val again = waitForStatement(home, statement)
        pick(R.id.etFromDate, today.minusMonths(13))
        assertEquals(today.minusMonths(13).format(shownDate), filter().findViewById<EditText>(R.id.etFromDate).text.toString())
        submit()
        assertEquals("From date and To date should be within one year", toast())
        assertTrue(filter().isShowing)
        // Exactly twelve months is within the limit.
        pick(R.id.etFromDate, today.minusMonths(12))
        submit()
        waitFor("the statement") { text(again.requireView(), R.id.tvDate).startsWith("From: ${today.minusMonths(12).format(serverDate)}") }
    }

    @Test
    fun openingBalanceCarriesEarlierEntriesAndIsTheClosingOneWithoutDocuments() {
        val (home, statement) = openStatement()
        filter().findViewById<Spinner>(R.id.spCompany).setSelection(1)
        // Ten days back, so the DIST invoice from 18 days ago falls before the period.
        pick(R.id.etFromDate, LocalDate.now().minusDays(10))
        submit()
        val view = statement.requireView()
        waitFor("the statement") { text(view, R.id.tvOpeningBalance).isNotEmpty() }

        assertEquals("Contoso Metals Supply", text(view, R.id.tvCompanyName))
        // The only DIST entry, an unpaid invoice of 18 days ago, lies before the period.
        val opening = amount(backend.store().outstanding("DIST", "D20001")) + " Dr"
        assertEquals(opening, text(view, R.id.tvOpeningBalance))
        assertEquals(opening, text(view, R.id.tvClosingBalance))
        // Without documents, the row list and the closing-balance row are hidden and the download
        // action is not offered.
        assertEquals(View.GONE, view.findViewById<View>(R.id.llStatement).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.llClosingBalance).visibility)
        assertFalse(home.getOptionsMenu()!!.findItem(R.id.action_download).isVisible)

        // The app offers no export of an empty statement; the preview is opened as the export opens it.
        val preview = launch(PdfPreviewActivity::class.java, android.content.Intent().putExtra("detail", statement.walletStatementModel))
        val saved = ByteArrayOutputStream()
        shadowOf(preview.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(preview.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), saved)
        button(preview.window.decorView, "Next").performClick()
        assertTrue(preview.isFinishing)
        val pdf = PDDocument.load(saved.toByteArray()).use { PDFTextStripper().getText(it) }
        // Even with no rows, the PDF shows the running-balance heading and both balances.
        for (line in listOf("Opening Balance : $opening", "Running Balance", "Closing Balance : $opening"))
            assertTrue("PDF lacks $line", pdf.contains(line))
    }

    private fun openStatement(): Pair<HomeActivity, AccountStatementFragment> {
        logIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = launch(HomeActivity::class.java)
        home.drawerHeader.findViewById<View>(R.id.llAccountStatement).performClick()
        // Passing null as old accepts the first statement fragment found.
        return home to waitForStatement(home, null)
    }

    private fun waitForStatement(home: HomeActivity, old: AccountStatementFragment?): AccountStatementFragment {
        var fragment: AccountStatementFragment? = null
        waitFor("the statement screen") {
            fragment = home.supportFragmentManager.findFragmentById(R.id.frame) as? AccountStatementFragment
            // The !== identity check keeps a fragment from an earlier opening from counting; the
            // filter dialog must be showing so callers can pick dates at once.
            fragment != null && fragment !== old && fragment!!.view != null && filter().isShowing
        }
        return fragment!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * last picks the most recently added dialog that has a From field, and it throws if there is
     * none.
     */
    private fun filter(): Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.etFromDate) != null }

    /**
     * Only pickers that are still showing count.
     */
    private fun picker(): DatePickerDialog = ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().last { it.isShowing }

    private fun pick(field: Int, day: LocalDate) {
        filter().findViewById<View>(field).performClick()
        val picker = picker()
        // DatePicker months run from 0 and LocalDate's from 1, so March (monthValue 3) becomes 2.
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the OK click posted, so the field is updated before the caller reads it.
        idle()
    }

    private fun submit() {
        filter().findViewById<View>(R.id.btnSubmit).performClick()
        idle()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Two fixed decimals in the Indian English locale to match the screen's amounts; for example,
     * 1500.0 becomes 1,500.00.
     */
    private fun amount(value: Double): String =
        NumberFormat.getInstance(Locale("en", "in")).apply { minimumFractionDigits = 2; maximumFractionDigits = 2 }.format(value)

    /**
     * Assumes every row is bound; a position without a view holder fails at the !!.
     */
    private fun docRefs(rows: RecyclerView) = (0 until rows.adapter!!.itemCount).map {
        text(rows.findViewHolderForAdapterPosition(it)!!.itemView, R.id.tvDocRef)
    }

    /**
     * first throws when no row carries that reference.
     */
    private fun row(rows: RecyclerView, docRef: String): View = (0 until rows.adapter!!.itemCount)
        .map { rows.findViewHolderForAdapterPosition(it)!!.itemView }.first { text(it, R.id.tvDocRef) == docRef }

    /**
     * Depth-first search by exact label. Each miss throws AssertionError, which runCatching turns
     * into null so the search goes on to the next child.
     */
    private fun button(root: View, label: String): Button {
        if (root is Button && root.text.toString() == label) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) {
            val found = runCatching { button(root.getChildAt(i), label) }.getOrNull()
            if (found != null) return found
        }
        throw AssertionError("no button $label")
    }
}
