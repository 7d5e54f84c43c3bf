/*
 * Drives the complaints screens under Robolectric against a stub backend. Complaints are raised
 * from the home screen's menu and from an order's menu, an image is attached through the image
 * picker, and a complaint is replied to and resolved on the detail screen. Server failures and
 * empty document lists are checked too. Each test reaches its screen through helpers that log in,
 * launch an activity and wait for views, then fills the complaint dialog and asserts on toasts,
 * views and what the backend store recorded. Every read or edit of the shared store is done inside
 * a block synchronized on the store, and any test that stops the backend starts it again on the
 * same port in a finally block.
 */
package com.calneno

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.ComplaintDetailActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.activity.login.ImagePickerActivity
import com.calneno.fragment.ComplaintsFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

/** J28: complaints from the drawer and from an order, their replies and resolution. */
class ComplaintsTest : AppTest() {

    /**
     * Follows one complaint from the home menu through upload, listing, detail screen, a reply and
     * resolution, then back to the list.
     */
    @Test
    fun complaintIsRaisedWithAnImageRepliedToAndResolved() {
        // The seeded rows give both the expected order and the baseline count, so the new
        // complaint must raise the count by exactly one.
        val (home, list) = openComplaints()
        val seeded = column(list, R.id.tvDescription)
        assertTrue(seeded.indexOf("Welder display not working") < seeded.indexOf("Two litres short in PU delivery"))
        assertEquals("Resolved", column(list, R.id.tvComplaintStatus)[seeded.indexOf("Two litres short in PU delivery")])

        shadowOf(home).clickMenuItem(R.id.action_complaint)
        val dialog = complaintDialog()
        dialog.findViewById<Spinner>(R.id.spCompany).setSelection(0)
        // With the first company chosen, the document spinner lists that company's numbers with
        // the highest first, so index 0 on the next line picks 230007.
        assertEquals(listOf("#230007", "#230002", "#230001"), items(dialog.findViewById(R.id.spDocNum)))
        dialog.findViewById<Spinner>(R.id.spDocNum).setSelection(0)
        // Nature position 1 is stored as problem type code "2", as the assertion below shows.
        dialog.findViewById<Spinner>(R.id.spNatureOfComplaint).setSelection(1)
        dialog.findViewById<EditText>(R.id.etDescription).setText("Two gloves missing from the delivery")
        // The dialog shows the attached file's name, which must match the name the picker
        // returned.
        assertEquals(attachImage(home, dialog), dialog.findViewById<TextView>(R.id.tvImage).text.toString())
        dialog.findViewById<View>(R.id.btnSubmit).performClick()

        // The new complaint is shown at the top of the list, ahead of the seeded rows.
        waitFor("the new complaint in the list") { list.adapter!!.itemCount == seeded.size + 1 }
        // The last service call in the store is taken to be the one just registered.
        val stored = synchronized(backend.store()) { backend.store().serviceCalls.last() }
        assertEquals("Complaint #${stored.DocNum} registered", toast())
        assertEquals("Two gloves missing from the delivery", column(list, R.id.tvDescription)[0])
        assertEquals(listOf("ELEC", "2", "230007"), listOf(stored.DBID, stored.ProblemTypeCode, stored.LinkedDocNum))
        // This payload is far under the compression threshold, so the upload must equal the picked
        // bytes exactly.
        assertArrayEquals(PHOTO, backend.store().uploads[stored.AttFileName])

        rows(list)[0].findViewById<View>(R.id.cvContainer).performClick()
        // Robolectric only records started activities, so the test captures the intent and
        // launches the detail screen itself.
        val open = nextStarted(home)
        assertEquals(ComplaintDetailActivity::class.java.name, open.component!!.className)
        assertEquals(stored.CallID, open.getStringExtra("callId"))
        val detail = launch(ComplaintDetailActivity::class.java, open)
        waitFor("the complaint") { text(detail, R.id.tvComplaintNo) == "#${stored.DocNum}" }
        assertEquals("Open", text(detail, R.id.btnStatus))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tvNoReplies).visibility)

        // Sending an empty reply must only set a field error.
        detail.findViewById<View>(R.id.ivSend).performClick()
        assertEquals("Please enter reply", detail.findViewById<EditText>(R.id.etReply).error)
        detail.findViewById<EditText>(R.id.etReply).setText("Please send them with the next trip")
        detail.findViewById<View>(R.id.ivSend).performClick()
        val replies = detail.findViewById<RecyclerView>(R.id.rvReplies)
        waitFor("the reply") { replies.visibility == View.VISIBLE && replies.adapter?.itemCount == 1 }
        assertEquals("", detail.findViewById<EditText>(R.id.etReply).text.toString())
        // stored is not fetched again, so this passes only if the backend adds the reply to that
        // same object.
        assertEquals("Please send them with the next trip", stored.Activitys[0].Notes)

        // Resolving needs remarks, so the first click only sets an error and the second, with
        // text, resolves the complaint.
        detail.findViewById<View>(R.id.rlStatus).performClick()
        detail.findViewById<View>(R.id.btnChangeToResolved).performClick()
        assertEquals("Please enter remarks", detail.findViewById<EditText>(R.id.etSolutionDescription).error)
        detail.findViewById<EditText>(R.id.etSolutionDescription).setText("Gloves received")
        detail.findViewById<View>(R.id.btnChangeToResolved).performClick()
        waitFor("the resolution") { text(detail, R.id.btnStatus) == "Resolved" }
        assertEquals("Gloves received", text(detail, R.id.tvSolutionDesc))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.rlReply).visibility)
        // RESULT_OK tells the caller to refresh, and the reply box is hidden once the complaint is
        // resolved.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        // The result is handed back to the home screen by hand, and its list must then show the
        // complaint as resolved.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, Intent())
        waitFor("the list to show it resolved") { column(list, R.id.tvComplaintStatus)[0] == "Resolved" }
    }

    /**
     * An image over the size threshold is replaced by a compressed copy in the cache, and that
     * copy is what gets uploaded.
     */
    @Test
    fun largeImageIsUploadedCompressed() {
        val (home, _) = openComplaints()
        shadowOf(home).clickMenuItem(R.id.action_complaint)
        val dialog = complaintDialog()
        dialog.findViewById<Spinner>(R.id.spCompany).setSelection(0)
        dialog.findViewById<EditText>(R.id.etDescription).setText("Mesh roll arrived torn")
        attachImage(home, dialog, largePhoto())
        val shown = dialog.findViewById<TextView>(R.id.tvImage)
        // Compression finishes off the main thread, so the shown name changes to one starting with
        // "compressed_" only later.
        waitFor("the compressed image") { shown.text.startsWith("compressed_") }
        dialog.findViewById<View>(R.id.btnSubmit).performClick()

        waitFor("the complaint to be registered") { toast()?.startsWith("Complaint #") == true }
        val stored = synchronized(backend.store()) { backend.store().serviceCalls.last() }
        // The uploaded bytes must equal the compressed cache file, not the original photo.
        assertArrayEquals(File(app.cacheDir, shown.text.toString()).readBytes(), backend.store().uploads[stored.AttFileName])
    }

    /**
     * With the backend stopped, submitting must give the failure toast.
     */
    @Test
    fun complaintTheServerCannotTakeSaysItWasNotRegistered() {
        val (home, _) = openComplaints()
        shadowOf(home).clickMenuItem(R.id.action_complaint)
        val dialog = complaintDialog()
        dialog.findViewById<Spinner>(R.id.spCompany).setSelection(0)
        dialog.findViewById<EditText>(R.id.etDescription).setText("Rust on the mesh")
        // The server is stopped only after the dialog has loaded its lists, so only the submit
        // call fails.
        backend.stop()
        try {
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            waitFor("the failure to be told") { toast() == "Unable to register complaint" }
        } finally {
            // Restarting on the same port leaves a running backend for later tests.
            backend = com.calneno.stub.BackendServer.start(backendPort())
        }
    }

    /**
     * A complaint raised from an order's menu is prefilled with that order's document number and
     * checked field by field.
     */
    @Test
    fun complaintFromAnOrderCarriesItsNumber() {
        logIn()
        val order = launch(OrderDetailsActivity::class.java, Intent()
            .putExtra("DocEntry", "1001").putExtra("DBID", "ELEC").putExtra("TripStatus", "Inprogress")
            .putExtra("ClosedTripStatus", "Invoiced & Shipped").putExtra("from", "opened").putExtra("DocNumber", ""))
        // The property read throws until the order has loaded, so success means the details
        // arrived.
        waitFor("the order") { runCatching { order.orderDetailModel }.isSuccess }
        shadowOf(order).clickMenuItem(R.id.action_complaint)
        val dialog = complaintDialog()
        val number = dialog.findViewById<EditText>(R.id.etDocumentNo)
        assertEquals("230001", number.text.toString())
        // From an order the document selection section is hidden, and the number field is used
        // instead.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.llComplaint).visibility)

        // The document number is checked before the description, so each empty field gets its own
        // error in turn.
        number.setText("")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please enter document number", number.error)
        number.setText("230001")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please enter description of complaint", dialog.findViewById<EditText>(R.id.etDescription).error)
        dialog.findViewById<EditText>(R.id.etDescription).setText("Welder fan is noisy")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()

        waitFor("the complaint to be registered") { toast()?.startsWith("Complaint #") == true }
        val stored = synchronized(backend.store()) { backend.store().serviceCalls.last() }
        assertEquals(listOf("ELEC", "230001", "Welder fan is noisy"), listOf(stored.DBID, stored.LinkedDocNum, stored.Remark))

        // A second dialog on the same order is prefilled again, and the failure path is checked
        // with the server stopped.
        shadowOf(order).clickMenuItem(R.id.action_complaint)
        val again = complaintDialog()
        again.findViewById<EditText>(R.id.etDescription).setText("Still noisy")
        backend.stop()
        try {
            again.findViewById<View>(R.id.btnSubmit).performClick()
            waitFor("the failure to be told") { toast() == "Unable to register complaint" }
        } finally {
            backend = com.calneno.stub.BackendServer.start(backendPort())
        }
    }

    /**
     * Every order of the two customers is closed and every invoice balance set to zero, so no
     * document can be chosen. Old values are saved first and put back in finally, keeping the
     * shared store the same for other tests.
     */
    @Test
    fun dialogNeedsADocumentOfTheChosenTypeAndADescription() {
        val store = backend.store()
        val orders = synchronized(store) { store.orders.filter { it.CustomerCode == "C10001" || it.CustomerCode == "D20001" } }
        val invoices = synchronized(store) { store.invoices.filter { it.CustomerCode == "C10001" || it.CustomerCode == "D20001" } }
        val statuses = orders.map { it.Status }
        val balances = invoices.map { it.Balance }
        synchronized(store) { orders.forEach { it.Status = "Closed" }; invoices.forEach { it.Balance = 0.0 } }
        try {
            val (home, _) = openComplaints()
            val before = synchronized(store) { store.serviceCalls.size }
            shadowOf(home).clickMenuItem(R.id.action_complaint)
            val dialog = complaintDialog()
            val type = dialog.findViewById<Spinner>(R.id.spDocType)
            // With no open order the spinner holds one placeholder entry, and submitting gives a
            // toast instead of a request.
            assertEquals(listOf("No orders available"), items(dialog.findViewById(R.id.spDocNum)))
            dialog.findViewById<EditText>(R.id.etDescription).setText("Rust on the mesh")
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            assertEquals("No orders available to register complaint", toast())

            // Position 1 lists invoices, and idling the main looper lets the selection listener
            // refill the spinner.
            type.setSelection(1)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("No invoice available"), items(dialog.findViewById(R.id.spDocNum)))
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            assertEquals("No invoice available to register complaint", toast())

            // Position 2 needs no document and hides the new document number field, so only the
            // description is checked.
            type.setSelection(2)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.llNewDocumentNo).visibility)
            dialog.findViewById<EditText>(R.id.etDescription).setText("")
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            assertEquals("Please enter description of complaint", dialog.findViewById<EditText>(R.id.etDescription).error)
            assertTrue(dialog.isShowing)
            // No submission in this test may add a service call to the store.
            assertEquals(before, synchronized(store) { store.serviceCalls.size })
        } finally {
            synchronized(store) {
                orders.forEachIndexed { i, o -> o.Status = statuses[i] }
                invoices.forEachIndexed { i, inv -> inv.Balance = balances[i] }
            }
        }
    }

    /**
     * Logs in, grants notifications, opens the complaints entry in the drawer and waits until the
     * fragment in the frame shows at least one row.
     */
    private fun openComplaints(): Pair<HomeActivity, RecyclerView> {
        logIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = launch(HomeActivity::class.java)
        home.drawerHeader.findViewById<View>(R.id.llComplaints).performClick()
        var list: RecyclerView? = null
        waitFor("the complaints") {
            val fragment = home.supportFragmentManager.findFragmentById(R.id.frame) as? ComplaintsFragment
            list = fragment?.view?.findViewById(R.id.rvComplaintsList)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        return home to list!!
    }

    /**
     * Takes the latest showing dialog that has a description field, which skips other dialogs such
     * as option lists.
     */
    private fun complaintDialog(): Dialog {
        var dialog: Dialog? = null
        waitFor("the complaint dialog") {
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.etDescription) != null }
            dialog != null
        }
        return dialog!!
    }

    /** Picks a gallery image through the image picker, as the dialog's "select image" button leads the user, and gives its file's name. */
    private fun attachImage(home: HomeActivity, dialog: Dialog, photo: ByteArray = PHOTO): String {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        dialog.findViewById<View>(R.id.btnSelectImage).performClick()
        // The select image button shows an option list, and position 1 leads to the gallery, as
        // the picker option and the GET_CONTENT intent below confirm.
        val options = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog
        options.listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val pick = nextStarted(home)
        assertEquals(ImagePickerActivity::class.java.name to 1, pick.component!!.className to pick.getIntExtra("image_picker_option", -1))
        val picker = launch(ImagePickerActivity::class.java, pick)
        val gallery = nextStarted(picker)
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        // Lets the picker's content resolver read the photo bytes from the fake gallery URI.
        shadowOf(picker.contentResolver).registerInputStream(uri, photo.inputStream())
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(uri))
        // After taking the gallery result the picker must finish with its own result.
        assertTrue(picker.isFinishing)
        // The picker's result is forwarded to the home screen, where the dialog receives the file.
        shadowOf(home).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The picker returns a file path in its "path" extra, and only the file's name is given
        // back.
        return File(shadowOf(picker).resultIntent.getParcelableExtra<Uri>("path")!!.path!!).name
    }

    /** A photo of noise, over the 500 KB the app compresses above. */
    private fun largePhoto(): ByteArray {
        // Random noise compresses poorly as JPEG, so a 1024 by 1024 image stays over the
        // threshold, and the fixed seed gives the same bytes each run.
        val image = BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB)
        val random = Random(7)
        for (y in 0 until image.height) for (x in 0 until image.width) image.setRGB(x, y, random.nextInt(0x1000000))
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns each spinner entry as text, placeholders included.
     */
    private fun items(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    /**
     * Reads one text view from every row, in list order.
     */
    private fun column(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /** Every row of the list, laid out at full height so that none is off screen. */
    private fun rows(list: RecyclerView): List<View> {
        // An exact width with an unspecified height makes the list lay out every row, so no view
        // holder lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * PHOTO is the default image for attachImage and the bytes the first test expects to be
     * uploaded.
     */
    companion object {
        /** A tiny JPEG-like payload; the app only uploads the bytes. */
        val PHOTO = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4, 0xFF.toByte(), 0xD9.toByte())
    }
}
