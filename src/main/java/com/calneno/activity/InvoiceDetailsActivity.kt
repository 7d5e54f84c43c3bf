/*
 * Loads one invoice through InvoiceDetailViewModel and shows its summary, delivery address and
 * line items, with a payment action and a complaint form. Loading is a strict chain:
 * accessInvoiceDetails hands the order to prepareView, which stores it in orderDetailModel, then
 * prepareAddressList runs, then prepareOrderItems, which starts a one-at-a-time image fetch over
 * the lines driven by cartProductPos. The payment button opens a dialog that passes the wallet
 * transaction and an amount to ProceedPaymentActivity, and an OK result from it closes this screen
 * with OK too. The complaint form collects a description, a nature of complaint and an optional
 * picked image, uploading the image before registerComplaint posts the complaint.
 */
package com.calneno.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.braladex.extension.displayPercentageValue
import com.braladex.extension.getFormattedAddress
import com.braladex.extension.roundOffAmountToDisplay
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.calneno.R
import com.calneno.activity.login.ImagePickerActivity
import com.calneno.adapter.OrderDetailAdapter
import com.calneno.adapter.OrderTaxDetailAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.getFileSize
import com.calneno.extension.getInputText
import com.calneno.extension.getPlainText
import com.calneno.extension.hide
import com.calneno.extension.isDecimalEmpty
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.ClosedOrders
import com.calneno.model.ComplaintModel
import com.calneno.model.LineLevel
import com.calneno.model.NatureOfComplaint
import com.calneno.model.PostComplaintModel
import com.calneno.model.WalletTransactionHistory
import com.calneno.utils.CompressImage
import com.calneno.viewmodel.InvoiceDetailViewModel

import kotlinx.android.synthetic.main.activity_invoice_details.*

import java.io.File
import java.util.Locale

class InvoiceDetailsActivity : BaseActivity() {
    /**
     * Assigned in attachViewModel, which onCreate runs before any request is made.
     */
    lateinit var invoiceDetailViewModel: InvoiceDetailViewModel

    /**
     * Set only in prepareView after a resultCode 1 invoice response; prepareAddressList,
     * showComplaintDialog and registerComplaint read it, so they must run after that point.
     */
    lateinit var orderDetailModel: ClosedOrders
    /**
     * Read from the "transactions" extra; showPaymentOptions dereferences it with !!, so the
     * payment dialog requires it to be non-null.
     */
    var transactions: WalletTransactionHistory? = null
    /**
     * Grows across requests while isNatureOfComplaintPresent keeps names unique; the complaint
     * spinner is backed by this exact list, so a spinner position is also an index into it.
     */
    var natureOfComplaints = arrayListOf<NatureOfComplaint>()
    /**
     * Like dBID, stays empty when the extras lack "DocEntry", and is sent unchanged in the invoice
     * request.
     */
    var docEntryInvoice = ""
    var dBID = ""

    lateinit var orderDetailAdapter: OrderDetailAdapter
    lateinit var orderTaxDetailAdapter: OrderTaxDetailAdapter
    /**
     * Replaced by each showComplaintDialog call; onActivityResult and registerComplaint read views
     * from the most recent instance, even after it has been dismissed.
     */
    lateinit var complaintDialog: Dialog

    /**
     * Local file path of the picked image; empty means no attachment, which decides whether
     * submitting uploads first.
     */
    var imagePath = ""
    /**
     * Set by uploadImage and sent as attFileName only when an image was picked.
     */
    var uploadedFileName = ""

    /**
     * Request code for ImagePickerActivity, kept distinct from 201, which onActivityResult treats
     * as the payment result.
     */
    val REQUEST_IMAGE = 100
    /**
     * Index of the line whose image is being fetched; checkNextCartProduct advances it and
     * prepareOrderItems resets it.
     */
    var cartProductPos = 0
    var tripStatus = ""
    var userEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_details)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS

        // The view model must exist and the extras and userEmail must be read before
        // accessInvoiceDetails, which sends userEmail, dBID and docEntryInvoice.
        attachViewModel()
        initView()
        getBundleDetails()
        userEmail = appPreferenceManager.userEmail
        accessInvoiceDetails()
        prepareClickListener()
    }

    private fun prepareClickListener(){
        btnProceedPayment.setOnClickListener {
            showPaymentOptions()
        }
    }

    /**
     * isOnlinePayment is a local captured by both listeners: the radio listener writes it and the
     * proceed button reads it when deciding whether to validate the amount.
     */
    private fun showPaymentOptions() {
        var isOnlinePayment = false
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment_options)
        dialog.show()
        // The window is sized after show() so the dialog spans the screen width and wraps its
        // content height.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog.findViewById<TextView>(R.id.tvHint).text = "Note: If you are making an advance payment for invoice, please deduct the eligible discount in your payment. The discounts will reflect in your original invoice."
        // The amount starts at the full balance rounded to two decimals.
        dialog.findViewById<EditText>(R.id.etAmount).setText(transactions!!.balance.roundOffAmountToDisplay(2))

        // Registered before the online button is checked below, so that programmatic check fires
        // it, setting isOnlinePayment to true and showing the amount row.
        dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOnline).id) {
                isOnlinePayment = true
                dialog.findViewById<LinearLayout>(R.id.llOnlineAmount).show()
            } else if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOffline).id) {
                isOnlinePayment = false
                dialog.findViewById<LinearLayout>(R.id.llOnlineAmount).hide()
            }
        }
        dialog.findViewById<RadioButton>(R.id.rbOnline).isChecked = true

        dialog.findViewById<Button>(R.id.btnCancelPayment).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<Button>(R.id.btnProceed).setOnClickListener {
            // -1 is the RadioGroup value for no checked button.
            if (dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions).checkedRadioButtonId == -1) {
                showToast("Please select payment option to proceed")
            } else {
                if(isOnlinePayment){
                    if(dialog.findViewById<EditText>(R.id.etAmount).isDecimalEmpty()){
                        dialog.findViewById<EditText>(R.id.etAmount).error = "Please enter amount"
                        return@setOnClickListener
                    }
                    // An online amount may not exceed the balance: with balance 1200.5, entering
                    // 1300 sets an error and keeps the dialog open, while 1200.5 passes. Offline
                    // payment skips both checks and sends whatever the field holds.
                    if(dialog.findViewById<EditText>(R.id.etAmount).getPlainText().toDouble()>transactions!!.balance){
                        dialog.findViewById<EditText>(R.id.etAmount).error = "amount is exceeded! original amount is ${transactions!!.balance}"
                        return@setOnClickListener
                    }
                }
                dialog.dismiss()
                // ProceedPaymentActivity receives the single transaction wrapped in a one-item
                // list; the amount is read from the dialog's field after dismiss, since the view
                // still exists.
                val list = ArrayList<WalletTransactionHistory>()
                list.add(transactions!!)
                val intent = Intent(this, ProceedPaymentActivity::class.java)
                intent.putExtra("from", "account")
                intent.putExtra("transactions", list)
                intent.putExtra("payableAmount", dialog.findViewById<EditText>(R.id.etAmount).getPlainText())
                intent.putExtra("isOnlinePayment", isOnlinePayment)
                // Result code 201 is matched in onActivityResult.
                startActivityForResult(intent,201)
            }
        }
    }

    private fun getBundleDetails() {
        val bundle = intent.extras
        // The other extras are read only when "DocEntry" is present; otherwise the ids stay empty
        // and transactions stays null.
        if (bundle != null && bundle.containsKey("DocEntry")) {
            docEntryInvoice = bundle.getString("DocEntry", "")
            dBID = bundle.getString("DBID", "")
            tripStatus = bundle.getString("TripStatus", "")
            // The nullable cast gives null rather than an exception when "transactions" is absent.
            transactions = bundle.getSerializable("transactions") as WalletTransactionHistory?
        }
    }

    private fun attachViewModel() {
        invoiceDetailViewModel = ViewModelProvider(this).get(InvoiceDetailViewModel::class.java)
    }

    private fun accessInvoiceDetails() {
        showProgress()
        invoiceDetailViewModel.accessInvoiceDetails(
            userEmail,
            dBID,
            docEntryInvoice
        ).observe(this, Observer {
            it?.let {
                // On resultCode 1 the progress indicator is left showing, because
                // prepareAddressList and the image chain after it dismiss it; any other code
                // closes the screen, and a null response only hides the progress.
                if (it.resultCode == 1) {
                    prepareView(it)
                    prepareAddressList()
                } else {
                    dismissProgress()
                    showToast("Server is down, Please try again later")
                    finish()
                }
            } ?: run {
                dismissProgress()
            }
        })
    }

    /**
     * Merges the server list into natureOfComplaints; with showPopup true the complaint dialog
     * opens once the list is loaded, and the default is false.
     */
    private fun accessNatureOfComplaint(showPopup: Boolean = false) {
        showProgress()
        invoiceDetailViewModel.accessNatureOfComplaint(
            userEmail
        ).observe(this, Observer {
            dismissProgress()
            it?.let {
                if (it.resultCode == 1) {
                    for (i in it.sItems.indices) {
                        // Names already held are skipped, so repeated calls do not duplicate
                        // spinner entries.
                        if (!isNatureOfComplaintPresent(it.sItems[i])) {
                            natureOfComplaints.add(it.sItems[i])
                        }
                    }
                    if (showPopup) {
                        showComplaintDialog()
                    }
                }
            }
        })
    }

    /**
     * Every response branch calls prepareOrderItems, so the item list loads whether or not the
     * address lookup succeeds; only the delivery address text differs.
     */
    private fun prepareAddressList() {
        showProgress()
        invoiceDetailViewModel.accessCustomerAddress(
            userEmail,
            orderDetailModel.shipAddress.toString(),
            "S",
            orderDetailModel.DBID
        )?.observe(this, Observer {
            it?.let {
                if (it.resultCode == 1) {
                    prepareOrderItems(orderDetailModel.lineLevel)
                    // Only the first returned address is shown; with none, or a non-1 result, the
                    // raw shipAddress is shown uppercased, which requires shipAddress to be
                    // non-null.
                    if (it.LAddresses.isNotEmpty()) {
                        tvDeliveryAddress.text =
                            it.LAddresses[0].getFormattedAddress().uppercase(Locale.ROOT)
                    } else {
                        tvDeliveryAddress.text =
                            orderDetailModel.shipAddress!!.uppercase(Locale.ROOT)
                    }
                } else {
                    tvDeliveryAddress.text =
                        orderDetailModel.shipAddress!!.uppercase(Locale.ROOT)
                    prepareOrderItems(orderDetailModel.lineLevel)
                }
            } ?: run {
                prepareOrderItems(orderDetailModel.lineLevel)
            }
        })
    }

    /**
     * Linear scan by name that returns true if any stored entry matches.
     */
    private fun isNatureOfComplaintPresent(natureOfComplaint: NatureOfComplaint): Boolean {
        var isGroupPresent = false
        for (i in natureOfComplaints.indices) {
            if (natureOfComplaints[i].name == natureOfComplaint.name) {
                isGroupPresent = true
            }
        }
        return isGroupPresent
    }

    /**
     * Fills the summary rows from the order. Product is the sum of price × quantity and lineTaxTotal
     * is the sum of line taxValue; for lines 100 × 2 and 50 × 1, product is 250.
     */
    private fun prepareView(order: ClosedOrders) {
        // Stored first so every later step in the load chain works on this same order.
        orderDetailModel = order

        tvOrderNo.text = "#${order.docNum}"
        tvProduct.text = order.customerName
        tvOrderDate.text = order.docDate
        tvAmount.text = order.docTotal.roundOffWithCurrencySymbol(2)
        // Status is set to Open in blue whatever the order holds.
        tvStatus.text = "Open"
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.blue))

        // Requires remarks to be non-null; an empty string hides the notes row.
        if (order.remarks!!.isEmpty()) {
            trNotes.hide()
        } else {
            trNotes.show()
        }
        tvNotes.text = order.remarks

        var product = 0.0
        var lineTaxTotal = 0.0
        order.lineLevel?.let {
            for (i in it.indices) {
                product += it[i].price * it[i].quantity
                lineTaxTotal += ( it[i].taxValue)
            }
        }


        tvSubTotal.text = product.roundOffWithCurrencySymbol(2)


        val totalExpns: String? = order.totalExpns
        var freightCharge = 0.0
        // Freight is parsed from a string and shown only when positive: "40" gives freightCharge
        // 40 and shows 40.00, while null or "0" hides the row and leaves 0.
        if (totalExpns != null && totalExpns.toDouble() > 0) {
            freightCharge = totalExpns.toDouble()

            trFreightCharges.show()
            tvFreightCharges.text = totalExpns.toDouble().roundOffWithCurrencySymbol(2)
        } else {
            trFreightCharges.hide()
        }

        val discSum: String? = order.discSum
        var taxAble = 0.0
        var discountValue = 0.0

        // A positive discount sets the taxable value to product minus discount: product 250 and
        // discSum "50" give taxAble 200. Null, empty or non-positive values hide both the discount
        // and taxable rows.
        if(!discSum.isNullOrEmpty()){
            if(discSum.toDouble() > 0){
                discountValue = discSum.toDouble()

                tvDiscountValue.text = discountValue.roundOffWithCurrencySymbol(2)
                taxAble = product- discountValue
                trDiscountValue.show()
            }else{
                trDiscountValue.hide()
                trTaxableValue.hide()
            }

        }else{
            trDiscountValue.hide()
            trTaxableValue.hide()
        }
        var totalTax = 0.0
        // GST is 18% of one base, chosen in order. With a discount, taxable 200 gives 36.
        // Otherwise, with freight, taxable is product plus freight, so 250 + 40 gives 290 and tax
        // 52.20. Otherwise it is product × 0.18, so 250 gives 45, with the taxable row hidden.
        if(taxAble>0){
            tvTaxableValue.text = taxAble.roundOffWithCurrencySymbol(2)
            totalTax = taxAble*0.18
            tvGst.text = totalTax.roundOffWithCurrencySymbol(2)
            trTaxableValue.show()
        }else{
            if(freightCharge>0){
                taxAble = freightCharge+product
                tvTaxableValue.text = taxAble.roundOffWithCurrencySymbol(2)
                totalTax = taxAble*0.18
                tvGst.text = totalTax.roundOffWithCurrencySymbol(2)
                trTaxableValue.show()
            }else{
                totalTax = product*0.18
                tvGst.text = totalTax.roundOffWithCurrencySymbol(2)
                trTaxableValue.hide()
            }
        }

        val taxRate = 18.0
        // The title shows the fixed rate, formatted by displayPercentageValue, not a rate read
        // from the lines.
        tvGstTitle.text = "GST ${taxRate.displayPercentageValue()}"

        tvTotal.text = order.docTotal.roundOffWithCurrencySymbol(2)

        // The TCS row appears when the first line's taxRate exceeds 18, or is skipped as 0 when
        // there are no lines. Its value is the line tax minus the computed GST: lineTaxTotal 50
        // and totalTax 45 give 5.
        if ((orderDetailModel.lineLevel?.firstOrNull()?.taxRate ?: 0.0) > 18) {
            trTcs.show()
            tvTcs.text = (lineTaxTotal - totalTax).roundOffWithCurrencySymbol(2)
        } else {
            trTcs.hide()
        }

        // Round-off is whatever the server total has beyond the computed parts. With docTotal 300,
        // product 250, lineTaxTotal 45, no freight and no discount, it is 5. The discount is added
        // back because product here is before discount.
        val roundOffAmount = ((order.docTotal - product - lineTaxTotal) - freightCharge)+discountValue
        tvRoundOff.text = roundOffAmount.roundOffWithCurrencySymbol(2)
    }

    /**
     * A non-empty list gets an adapter with a no-op image click and starts the image chain at
     * position 0. An empty or null list instead loads the complaint natures without opening the
     * dialog, and that call dismisses the progress indicator.
     */
    private fun prepareOrderItems(lineLevel: ArrayList<LineLevel>?) {
        if (!lineLevel.isNullOrEmpty()) {
            orderDetailAdapter =
                OrderDetailAdapter(lineLevel, this, ArrayList(), object : OrderDetailAdapter.OnItemClickListener {
                    override fun onClickImage(itemCode: String) {
                    }
                })
            rvOrderProducts.adapter = orderDetailAdapter
            // Must be reset because checkNextCartProduct indexes lineLevel with it, and a leftover
            // value would skip or overrun lines.
            cartProductPos = 0
            accessOrderImages(lineLevel)

            updateTaxDetails(lineLevel)
        } else {
            accessNatureOfComplaint()
        }
    }

    /**
     * Reuses the existing adapter when the RecyclerView already has one, otherwise builds one,
     * then pushes the list that now carries image URLs.
     */
    private fun updateOrderItemImages(lineLevel: ArrayList<LineLevel>) {
        if (rvOrderProducts.adapter == null) {
            orderDetailAdapter =
                OrderDetailAdapter(lineLevel, this, ArrayList(), object : OrderDetailAdapter.OnItemClickListener {
                    override fun onClickImage(itemCode: String) {
                    }
                })
            rvOrderProducts.adapter = orderDetailAdapter
            orderDetailAdapter.notifyOrderDetailDataSetChanged(lineLevel)
        } else {
            orderDetailAdapter.notifyOrderDetailDataSetChanged(lineLevel)
        }
        updateTaxDetails(lineLevel)
    }

    /**
     * One request per line, and the next starts only from this response, so requests run in
     * sequence. Requires the current line's itemCode to be non-null.
     */
    private fun accessOrderImages(lineLevel: ArrayList<LineLevel>) {
        showProgress()
        invoiceDetailViewModel.accessProductImages(
            userEmail, dBID,
            lineLevel[cartProductPos].itemCode!!
        ).observe(this, Observer {
            it?.let {
                if (it.resultCode == 1) {
                    // The first image URL is stored when present; no images, a non-1 result or a
                    // null response all store an empty string, so the chain still advances.
                    checkNextCartProduct(it.itemsList.firstOrNull()?.imageUrl ?: "", lineLevel)
                } else {
                    checkNextCartProduct("", lineLevel)
                }
            } ?: run {
                checkNextCartProduct("", lineLevel)
            }
        })
    }

    /**
     * With 3 lines, the third response moves cartProductPos to 3, which is not below 3, so the
     * chain ends by hiding progress and refreshing the list.
     */
    private fun checkNextCartProduct(imageUrl: String, lineLevel: ArrayList<LineLevel>) {
        lineLevel[cartProductPos].imageUrl = imageUrl
        cartProductPos++
        if (cartProductPos < lineLevel.size)
            accessOrderImages(lineLevel)
        else {
            dismissProgress()
            updateOrderItemImages(lineLevel)
        }
    }

    private fun showComplaintDialog() {
        // Cleared so an image picked for an earlier complaint is not attached to this one.
        imagePath = ""
        complaintDialog = Dialog(this)
        complaintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        complaintDialog.setContentView(R.layout.dialog_complaint)
        // The ArrayAdapter displays each NatureOfComplaint through its toString.
        val spinnerArrayAdapter =
            ArrayAdapter<NatureOfComplaint>(this, R.layout.item_spinner, natureOfComplaints)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
        complaintDialog.findViewById<Spinner>(R.id.spNatureOfComplaint).adapter =
            spinnerArrayAdapter
        complaintDialog.findViewById<LinearLayout>(R.id.llComplaint).hide()
        complaintDialog.findViewById<LinearLayout>(R.id.llDocNo).show()

        complaintDialog.findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            complaintDialog.dismiss()
        }

        // The picker opens only when both camera and storage permissions are granted; on a
        // rationale request the permission flow simply continues without extra explanation.
        complaintDialog.findViewById<TextView>(R.id.btnSelectImage).setOnClickListener {
            Dexter.withActivity(this)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest?>?,
                        token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }
                })
                .check()
        }

        complaintDialog.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Checks run in order, document number and then description, and an error keeps the
            // dialog open.
            if (complaintDialog.findViewById<EditText>(R.id.etDocumentNo).isEmpty()) {
                complaintDialog.findViewById<EditText>(R.id.etDocumentNo).error =
                    "Please enter document number"
            } else if (complaintDialog.findViewById<EditText>(R.id.etDescription).isEmpty()) {
                complaintDialog.findViewById<EditText>(R.id.etDescription).error =
                    "Please enter description of complaint"
            } else {
                complaintDialog.dismiss()
                // Without an image the complaint is posted directly; with one, uploadImage uploads
                // first and then posts it.
                if (imagePath.isEmpty()) {
                    registerComplaint()
                } else {
                    uploadImage()
                }
            }
        }

        // Prefilled with the order's docNum, so the document number check passes unless the user
        // clears it.
        complaintDialog.findViewById<EditText>(R.id.etDocumentNo).setText(orderDetailModel.docNum)

        complaintDialog.show()
        complaintDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.  WRAP_CONTENT
        )
    }

    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    private fun launchCameraIntent() {
        // Option 0 opens the camera; the image is locked to a 1:1 crop and limited to 1000 × 1000.
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Launching gallery intent
     */
    private fun launchGalleryIntent() {
        // Option 1 opens the gallery with a 1:1 crop but no size limit, so large picks rely on
        // compression in onActivityResult.
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    private fun uploadImage() {
        showProgress()
        // The file name is the current time in milliseconds plus ".jpg", and registerComplaint
        // sends the same name.
        uploadedFileName =
            System.currentTimeMillis().toString() + ".jpg"
        invoiceDetailViewModel.uploadImage(
            uploadedFileName,
            invoiceDetailViewModel.loadMultipartImage(File(imagePath))
        )?.observe(this, Observer {
            // Any non-null response is treated as success and moves on to the complaint post; a
            // null response shows a toast and posts nothing.
            it?.let {
                registerComplaint()
            } ?: run {
                dismissProgress()
                showToast("Unable to upload image")
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Permission results are forwarded unchanged to permissionChecker.
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun registerComplaint() {
        showProgress()

        // Subject and problemDesc both take the description text, and docType copies docNum.
        val postComplaint = PostComplaintModel()
        postComplaint.userName = userEmail
        postComplaint.callID = ""

        val complaintModel = ComplaintModel()
        complaintModel.customerCode = orderDetailModel.customerCode
        complaintModel.customerName = orderDetailModel.customerName
        complaintModel.subject = complaintDialog.findViewById<EditText>(R.id.etDescription).getInputText()
        complaintModel.origin = "1"
        // The spinner position indexes natureOfComplaints, so this requires that list to hold the
        // selected entry.
        complaintModel.problemtyp =
            natureOfComplaints[complaintDialog.findViewById<Spinner>(R.id.spNatureOfComplaint).selectedItemPosition].problemType
        complaintModel.attFileName = if (imagePath.isEmpty()) "" else uploadedFileName
        complaintModel.itemCode = ""
        complaintModel.itemName = ""
        complaintModel.problemDesc = complaintDialog.findViewById<EditText>(R.id.etDescription).getInputText()
        complaintModel.docNum = orderDetailModel.docNum
        complaintModel.docType = complaintModel.docNum
        complaintModel.action = "3"
        complaintModel.cntctType = "1"
        complaintModel.status = "-1"
        complaintModel.DBID = orderDetailModel.DBID
        postComplaint.serviceObj = complaintModel

        // resultCode 1 shows the first docList message and 0 shows resultMsg; any other code or a
        // null response shows nothing.
        invoiceDetailViewModel.postComplaint(postComplaint).observe(this, Observer {
            dismissProgress()
            it?.let {
                if (it.resultCode == 1) {
                    showToast(it.docList[0].resultMsg)
                } else if (it.resultCode == 0) {
                    showToast(it.resultMsg)
                }
            }
        })
    }

    private fun initView() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white)
        toolbar.title = getString(R.string.invoice_detail)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Layout managers are set here, before prepareOrderItems attaches adapters during loading.
        rvTaxDetails.layoutManager = LinearLayoutManager(this)

        rvOrderProducts.layoutManager = LinearLayoutManager(this)
        rvOrderProducts.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful payment passes OK back to this screen's caller and closes it; a cancelled
        // one leaves the screen open.
        if(requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, Intent())
                onBackPressed()
            }
        }else if(requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // ImagePickerActivity returns the picked file as a Uri in the "path" extra, and
                // only its file path is kept.
                val uri = data?.getParcelableExtra<Uri>("path")!!
                imagePath = uri.toString()
                imagePath = uri.path!!
                // Files whose getFileSize is at most 500 are used as they are; larger ones are
                // compressed asynchronously, with progress shown until the callback returns.
                if (File(imagePath).getFileSize() <= 500) {
                    complaintDialog.findViewById<TextView>(R.id.tvImage)
                        .text = File(imagePath).name
                } else {
                    showProgress()
                    CompressImage(
                        this,
                        object : CompressImage.OnCompressedResultListener {
                            override fun compressedImagePath(imagePath: String?) {
                                dismissProgress()
                                // Replaces imagePath with the compressed file, so uploadImage
                                // sends that file instead of the original.
                                this@InvoiceDetailsActivity.imagePath = imagePath!!
                                complaintDialog.findViewById<TextView>(R.id.tvImage).text =
                                    File(imagePath).name
                            }
                        }).execute(imagePath)
                }
                Log.e("data1233", uri.toString())
            }
        }
    }

    private fun updateTaxDetails(lineLevel: ArrayList<LineLevel>) {
    }
}
