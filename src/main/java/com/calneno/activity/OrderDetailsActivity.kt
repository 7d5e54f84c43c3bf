/*
 * Shows one sales order, fetched by document entry and database id, and lets the user pay for it,
 * cancel it, edit it or raise a complaint about it. onCreate binds the view model, reads the
 * intent extras and then requests the order. On success a chain of callbacks fills the header,
 * loads the delivery address and then the order lines, whose product images are fetched one line
 * at a time before the line and tax lists are refreshed. The "from" extra picks either a computed
 * ETA or a tracking web view, and decides which buttons appear. Payment, editing and image picking
 * run in other activities, and onActivityResult uses the request code to close this screen, reload
 * the order or attach a complaint image.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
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
import com.calneno.model.CancelInvoiceModel
import com.calneno.model.CancelInvoiceOrder
import com.calneno.model.ComplaintModel
import com.calneno.model.LineLevel
import com.calneno.model.NatureOfComplaint
import com.calneno.model.OrderDetailModel
import com.calneno.model.PostComplaintModel
import com.calneno.model.Products
import com.calneno.utils.CompressImage
import com.calneno.viewmodel.OrderDetailViewModel

import kotlinx.android.synthetic.main.activity_order_details.*
import kotlinx.android.synthetic.main.dialog_complaint.*
import kotlinx.android.synthetic.main.dialog_payment_options.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class OrderDetailsActivity : BaseActivity() {

    lateinit var orderDetailViewModel: OrderDetailViewModel
    lateinit var orderDetailAdapter: OrderDetailAdapter
    lateinit var orderTaxDetailAdapter: OrderTaxDetailAdapter

    /**
     * Assigned only in prepareView once the order response arrives; click handlers and later chain
     * steps read it and rely on that having happened.
     */
    lateinit var orderDetailModel: OrderDetailModel
    /**
     * Set to docTotal minus the advance only when an advance above zero exists; otherwise it stays
     * 0.0 and showPaymentOptions falls back to docTotal.
     */
    var balanceAmountToPay = 0.0
    /**
     * Complaint kinds for the dialog spinner, kept free of duplicate names; registerComplaint
     * indexes it by spinner position, so its order must stay the same as the adapter's.
     */
    var natureOfComplaints = arrayListOf<NatureOfComplaint>()
    var docEntry = ""
    var dBID = ""
    /**
     * Compared with "opened" and "closed" to choose the ETA display, the status text and which
     * action buttons are visible.
     */
    var from = ""
    var docNum = ""
    /**
     * Path of the image picked for a complaint; empty means no attachment. It is cleared each time
     * the complaint dialog opens.
     */
    var imagePath = ""
    /**
     * Timestamp-based name sent with the upload and repeated in the complaint's attachment field.
     */
    var uploadedFileName = ""
    var tripStatus = ""
    var ClosedTripStatus = ""
    /**
     * Index of the order line whose product image is being fetched; it is reset to 0 before each
     * pass over the lines.
     */
    var cartProductPos = 0
    /**
     * Product records gathered by the image lookups and rebuilt on each pass; the update button
     * sends them to the edit screen.
     */
    var orderProducts = arrayListOf<Products>()


    lateinit var complaintDialog: Dialog

    /**
     * When UpdateOrderActivity returns RESULT_OK under this code, the order is fetched again.
     */
    val ORDER_REFRESH_CODE = 78

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)

        // setImportantForAutofill is only called on API levels from O_MR1, and it keeps the whole
        // view tree out of autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // Order matters: the view model must exist and the extras must be read before
        // accessOrderDetails uses dBID and docEntry, and initView sets the layout managers before
        // any adapter is attached.
        attachViewModel()
        initView()
        getBundleDetails()
        accessOrderDetails()
        prepareClickListener()
    }

    private fun prepareClickListener() {
        btnProceedPayment.setOnClickListener {
            showPaymentOptions()
        }
        // Cancelling asks for confirmation, and only the positive button sends the request.
        btnCancel.setOnClickListener {
            showDialog("Alert",
                "Are you sure do you cancel this invoice?",
                "Yes",
                "No",
                object : OnDialogClickListener {
                    override fun onPositiveClick(dialog: Dialog) {
                        dialog.dismiss()
                        cancelSalesOrder()
                    }

                    override fun onNegativeClick(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
        }

        btnUpdate.setOnClickListener {
            // Before the edit screen opens, each gathered product is overwritten with the values
            // of the order line that has the same item code, so the editor starts from the order
            // as saved. The status sent defaults to "Inprogress" unless a trip status came with
            // the intent.
            if (orderProducts.isNotEmpty()) {
                var status = "Inprogress"
                if (tripStatus.length > 0) {
                    status = tripStatus
                }
                // Products are matched by item code rather than by position, because orderProducts
                // only holds lines whose image lookup succeeded and can be shorter than lineLevel.
                for (i in 0 until orderDetailModel.lineLevel!!.size) {
                    for (j in 0 until orderProducts.size) {
                        if (orderProducts.get(j).itemCode == orderDetailModel.lineLevel!![i].itemCode) {
                            orderProducts.get(j).quantity = orderDetailModel.lineLevel!![i].quantity
                            orderProducts.get(j).chnLength =
                                orderDetailModel.lineLevel!![i].chnLength.toDouble()
                            orderProducts.get(j).chnHeight =
                                orderDetailModel.lineLevel!![i].chnheight.toDouble()
                            orderProducts.get(j).taxCode = orderDetailModel.lineLevel!![i].TaxCode!!
                            orderProducts.get(j).slpCode = orderDetailModel.lineLevel!![i].slpCode!!
                            orderProducts.get(j).lineNum = orderDetailModel.lineLevel!![i].LineNum!!
                            // For lines that have an alternate unit other than "Chainlink" and a
                            // non-zero chain length, the quantity is replaced. A chain length
                            // above 1 becomes the quantity. Otherwise, if bWeight1 is set, the
                            // quantity is bWeight1 divided by the line quantity: chnLength 0.5,
                            // bWeight1 "20" and quantity 4 give 5.0.
                            if (!orderDetailModel.lineLevel!![i].AltUOM.isNullOrEmpty()) {
                                if (orderDetailModel.lineLevel!![i].chnLength.toDouble() != 0.0) {
                                    if (orderDetailModel.lineLevel!![i].AltUOM != "Chainlink") {
                                        if (orderDetailModel.lineLevel!![i].chnLength.toDouble() > 1) {
                                            orderProducts.get(j).quantity =
                                                orderDetailModel.lineLevel!![i].chnLength.toDouble()
                                        } else if (orderProducts.get(j).bWeight1.length > 0) {
                                            orderProducts.get(j).quantity =
                                                orderProducts.get(j).bWeight1.toDouble() / orderDetailModel.lineLevel!![i].quantity
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                val intent = Intent(this, UpdateOrderActivity::class.java).apply {
                    putParcelableArrayListExtra("products", orderProducts)
                    putExtra("ShipAddress", orderDetailModel.shipAddress)
                    putExtra("DocEntry", orderDetailModel.docEntry)
                    putExtra("TripStatus", status)
                }
                // The result comes back through onActivityResult, and RESULT_OK reloads the order
                // details.
                startActivityForResult(intent, ORDER_REFRESH_CODE)
            } else {
                showToast("Products not available to update")
            }
        }
    }

    /**
     * Sends the cancel request with the user email as both sales employee and user name, plus the
     * order's docEntry. A resultCode of 1 returns RESULT_OK to the caller and finishes. The server
     * message is toasted for any non-null response, and a null response ends in the catch block.
     */
    fun cancelSalesOrder() {
        showProgress()
        val model = CancelInvoiceModel()
        model.salesEmp = appPreferenceManager.userEmail
        model.userName = appPreferenceManager.userEmail
        val order = CancelInvoiceOrder()
        order.docEntry = orderDetailModel.docEntry
        order.tripStatus = "Inprogress"
        model.Order = order
        orderDetailViewModel.cancelOrder(model).observe(this, Observer {
            dismissProgress()
            try {
                if (it?.resultCode == 1) {
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                showToast(it!!.resultMsg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun showPaymentOptions() {
        var isOnlinePayment = false
        // The prefilled amount is the outstanding balance when it is positive, otherwise the full
        // total. For example, docTotal 1000 with an advance of 400 prefills 600, and with no
        // advance it prefills 1000.
        var amount = balanceAmountToPay
        if (!(balanceAmountToPay > 0)) {
            amount = orderDetailModel.docTotal
        }

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment_options)
        dialog.show()
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<TextView>(R.id.tvHint)
            .setText("Note: If you are making an advance payment for this order, please deduct the eligible discount in your payment. The discounts will reflect in your original invoice.")
        dialog.etAmount.setText(amount.roundOffAmountToDisplay(2))
        // The listener is attached before rbOnline is checked, so that checking it runs the
        // listener, which sets isOnlinePayment to true and shows the amount row.
        dialog.rgPaymentOptions.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == dialog.rbOnline.id) {
                isOnlinePayment = true
                dialog.llOnlineAmount.show()
            } else if (checkedId == dialog.rbOffline.id) {
                isOnlinePayment = false
                dialog.llOnlineAmount.hide()
            }
        }
        dialog.rbOnline.isChecked = true

        dialog.btnCancelPayment.setOnClickListener {
            dialog.dismiss()
        }

        dialog.btnProceed.setOnClickListener {
            if (dialog.rgPaymentOptions.checkedRadioButtonId == -1) {
                showToast("Please select payment option to proceed")
            } else {
                // An amount is required only for online payment; offline payment proceeds even if
                // the field is empty.
                if (isOnlinePayment && dialog.etAmount.isDecimalEmpty()) {
                    dialog.etAmount.error = "Please enter amount"
                    return@setOnClickListener
                }
                dialog.dismiss()
                // The typed amount is passed as the payable amount and the computed amount as the
                // balance. Request code 201 with RESULT_OK closes this screen in onActivityResult.
                val intent = Intent(this, ProceedPaymentActivity::class.java).apply {
                    putExtra("order", orderDetailModel)
                    putExtra("payableAmount", dialog.etAmount.getPlainText())
                    putExtra("balanceAmount", amount)
                    putExtra("isOnlinePayment", isOnlinePayment)
                }
                startActivityForResult(intent, 201)
            }
        }
    }


    private fun getBundleDetails() {
        // The extras are read only when DocEntry is present; otherwise every field keeps its empty
        // default.
        if (intent.extras != null && intent.extras!!.containsKey("DocEntry")) {
            docEntry = intent.extras!!.getString("DocEntry", "")
            dBID = intent.extras!!.getString("DBID", "")
            from = intent.extras!!.getString("from", "")
            tripStatus = intent.extras!!.getString("TripStatus", "")
            ClosedTripStatus = intent.extras!!.getString("ClosedTripStatus", "")
            docNum = intent.extras!!.getString("DocNumber", "")
        }
    }

    private fun attachViewModel() {
        orderDetailViewModel = ViewModelProvider(this).get(OrderDetailViewModel::class.java)
    }

    /**
     * Also runs again after a successful edit. The progress indicator stays up on success and
     * later steps of the chain dismiss it. A resultCode other than 1 shows an error and finishes
     * the activity, and a null response only hides the progress indicator.
     */
    private fun accessOrderDetails() {
        showProgress()
        orderDetailViewModel.accessOrderDetails(appPreferenceManager.userEmail, dBID, docEntry)
            .observe(this, Observer {
                if (it != null) {
                    if (it.resultCode == 1) {
                        prepareView(it)
                        prepareAddressList()
                        // Runs after prepareView, because both branches read orderDetailModel.
                        if (from == "opened") prepareEta() else prepareEtaMap()
                    } else {
                        dismissProgress()
                        showToast("Server is down, Please try again later")
                        finish()
                    }
                } else {
                    dismissProgress()
                }
            })
    }

    /**
     * The ETA is the order's docDate plus the returned day count, and both are in dd-MM-yyyy
     * format. A count of "5" shows the date five days after the order date. A count that is not a
     * number becomes 0, which shows the order date itself. The literal "Not available" is shown as
     * it is.
     */
    private fun prepareEta() {
        orderDetailViewModel.accessGetDeliveryDateDetails(appPreferenceManager.userEmail,
            dBID,
            docEntry).observe(this, Observer {
            var noOfDays = 0
            val format = SimpleDateFormat("dd-MM-yyyy")
            val cal = Calendar.getInstance()
            if (it != null && it.resultCode == 1) {
                if (it.noOfDays == "Not available") {
                    tvEta.text = it.noOfDays
                } else {
                    noOfDays = it.noOfDays.toIntOrNull() ?: 0
                    val date = format.parse(orderDetailModel.docDate)
                    cal.time = date ?: Date()
                    cal.add(Calendar.DAY_OF_YEAR, noOfDays)
                    tvEta.text = format.format(cal.time)
                }
                // The ETA row is made visible only when from is "opened".
                if (from == "opened") trEta.show() else trEta.hide()

            } else {
                trEta.hide()
            }
        })
    }

    /**
     * Only closed orders that are not yet delivered get the tracking view. The page is loaded into
     * the web view with JavaScript on, using the customer code and docNum. For other "from" values
     * the map card keeps its layout state.
     */
    private fun prepareEtaMap() {
        if (from == "closed") {
            if (ClosedTripStatus.equals("Delivered", true)) {
                cardViewMap.hide()
            } else {

                val webSettings = webViewMap.getSettings()
                webSettings.setJavaScriptEnabled(true)
                val docNumUrl =
                    "https://tracking.example/customer/orders?CustomerCode=${orderDetailModel.customerCode}&DBID=DIST&docNumber=${docNum}"
                webViewMap.loadUrl(docNumUrl)
                cardViewMap.show()
            }
        }
    }

    /**
     * Merges the server's complaint kinds into natureOfComplaints and skips any name already
     * present, so repeated calls add no duplicates. With showPopup set, the complaint dialog opens
     * after the list loads.
     */
    private fun accessNatureOfComplaint(showPopup: Boolean = false) {
        showProgress()
        orderDetailViewModel.accessNatureOfComplaint(appPreferenceManager.userEmail)
            .observe(this, Observer {
                dismissProgress()
                if (it != null) {
                    if (it.resultCode == 1) {
                        for (i in 0 until it.sItems.size) {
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
     * The delivery address is the first returned customer address, formatted and upper-cased, and
     * falls back to the order's shipAddress when none comes back or the call fails. Every branch
     * goes on to prepareOrderItems, so the chain continues even if the address lookup fails.
     */
    private fun prepareAddressList() {
        showProgress()
        orderDetailViewModel.accessCustomerAddress(appPreferenceManager.userEmail,
            "${orderDetailModel.shipAddress}", "S", orderDetailModel.DBID)
            .observe(this, Observer {
                if (it != null) {
                    if (it.resultCode == 1) {
                        prepareOrderItems(orderDetailModel.lineLevel)
                        if (it.LAddresses.isNotEmpty()) {
                            val address = it.LAddresses[0]
                            val formattedAddress = address.getFormattedAddress()
                            tvDeliveryAddress.text = formattedAddress.uppercase()
                        } else {
                            tvDeliveryAddress.text =
                                orderDetailModel.shipAddress!!.uppercase()
                        }
                    } else {
                        tvDeliveryAddress.text =
                            orderDetailModel.shipAddress!!.uppercase()
                        prepareOrderItems(orderDetailModel.lineLevel)
                    }
                } else {
                    prepareOrderItems(orderDetailModel.lineLevel)
                }
            })
    }

    /**
     * Scans the whole list by name and keeps going after a match, so merging n new kinds into m
     * existing ones compares n × m times.
     */
    private fun isNatureOfComplaintPresent(natureOfComplaint: NatureOfComplaint): Boolean {
        var isPresent = false
        for (i in 0 until natureOfComplaints.size) {
            if (natureOfComplaints[i].name == natureOfComplaint.name) {
                isPresent = true
            }
        }
        return isPresent
    }

    /**
     * Status and buttons depend on from. An opened order with a trip status other than in progress
     * shows that status and hides cancel and update; one in progress shows both.
     */
    private fun prepareView(model: OrderDetailModel) {
        // Stored first, because the address, ETA, order-line and complaint steps all read
        // orderDetailModel.
        orderDetailModel = model
        tvOrderNo.text = "#${model.docNum}"
        tvProduct.text = model.customerName
        tvOrderDate.text = model.docDate
        tvAmount.text = model.docTotal.roundOffWithCurrencySymbol(2)

        // Closed orders hide payment, cancel and update, and show the closed trip status in green.
        if (from == "closed") {
            btnProceedPayment.hide()
            tvStatus.text = ClosedTripStatus
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green))
            btnCancel.hide()
            btnUpdate.hide()
        } else if (from == "opened") {
            // The payment button is shown for opened orders, but the advance check below may hide
            // it again.
            btnProceedPayment.show()
            if (tripStatus.isNotEmpty() && !(tripStatus.equals("Inprogress", true) || tripStatus.equals(
                    "In progress",
                    true
                ))
            ) {
                tvStatus.text = tripStatus
                btnCancel.hide()
                btnUpdate.hide()
            } else {
                btnCancel.show()
                btnUpdate.show()

                tvStatus.text = "In Progress"
            }
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.blue))
        }

        if (model.remarks.isEmpty())
            trNotes.hide()
        else
            trNotes.show()
        tvNotes.text = model.remarks

        var subToatal = 0.0
        var totalTax = 0.0

        model.lineLevel?.forEach {
            subToatal += it.price * it.quantity
            totalTax += it.taxValue
        }

        tvSubTotal.text = subToatal.roundOffWithCurrencySymbol(2)
        tvGst.text = totalTax.roundOffWithCurrencySymbol(2)
        tvTotal.text = model.docTotal.roundOffWithCurrencySymbol(2)
        val advancePaid = model.advancePaid
        // An advance above zero shows the payment block with balance = docTotal − advance, and the
        // pay button stays only while the balance is above zero. For example, 1000 − 1000 = 0
        // hides it.
        if (!advancePaid.isNullOrEmpty()) {
            if (advancePaid.toDouble() > 0) {
                llPaymentDetails.show()
                balanceAmountToPay = model.docTotal - advancePaid.toDouble()
                tvAdvancePayment.text = advancePaid.toDouble().roundOffWithCurrencySymbol(2)
                tvBalance.text = balanceAmountToPay.roundOffWithCurrencySymbol(2)
                if (balanceAmountToPay > 0) {
                    btnProceedPayment.show()
                } else {
                    btnProceedPayment.hide()
                }
            } else {
                llPaymentDetails.hide()
            }
        } else {
            llPaymentDetails.hide()
        }

        // The round-off is whatever is left over: a docTotal of 227.4 with the subtotal and tax
        // above gives about 0.40.
        tvRoundOff.text = (model.docTotal - subToatal - totalTax).roundOffWithCurrencySymbol(2)
    }

    /**
     * Attaches the line adapter at once, then starts fetching images one line at a time from index
     * 0. When the lines are null, it only loads complaint kinds.
     */
    private fun prepareOrderItems(lineLevel: ArrayList<LineLevel>?) {
        if (lineLevel != null) {
            orderDetailAdapter =
                OrderDetailAdapter(lineLevel,
                    this,
                    arrayListOf<Products>(),
                    object : OrderDetailAdapter.OnItemClickListener {
                        override fun onClickImage(itemCode: String) {
                            val intent =
                                Intent(this@OrderDetailsActivity, ProductDetailsActivity::class.java).apply {
                                    putExtra("itemCode", itemCode)
                                    putExtra("dbid", dBID)
                                }
                            startActivityForResult(intent, -1)
                        }
                    }, "order_detail", from)
            rvOrderProducts.adapter = orderDetailAdapter

            cartProductPos = 0
            accessOrderImages(lineLevel)
            var taxRate = 0.0
            var isTaxRateEqual = true

            // The first line sets the reference rate and the loop stops at the first rate that
            // differs. Rates 18, 18, 12 give a plain "GST" title, while 18, 18 put the rate in the
            // title.
            for (i in 0 until lineLevel.size) {
                if (i == 0) {
                    taxRate = lineLevel[i].taxRate
                }

                if (taxRate != lineLevel[i].taxRate) {
                    isTaxRateEqual = false
                    break
                }
            }
            if (isTaxRateEqual) {
                tvGstTitle.text = "GST ${lineLevel[0].taxRate.displayPercentageValue()}"
            } else {
                tvGstTitle.text = "GST"
            }
            updateTaxDetails(lineLevel)
        } else {
            accessNatureOfComplaint()
        }
    }

    /**
     * Runs once every line has its image URL. It refreshes the existing adapter with the updated
     * lines, creating the adapter only if none is attached, and then refreshes the tax list.
     */
    private fun updateOrderItemImages(lineLevel: ArrayList<LineLevel>) {
        if (rvOrderProducts.adapter == null) {
            orderDetailAdapter =
                OrderDetailAdapter(lineLevel,
                    this,
                    arrayListOf<Products>(),
                    object : OrderDetailAdapter.OnItemClickListener {
                        override fun onClickImage(itemCode: String) {
                            val intent =
                                Intent(this@OrderDetailsActivity, ProductDetailsActivity::class.java).apply {
                                    putExtra("itemCode", itemCode)
                                    putExtra("dbid", dBID)
                                }
                            startActivityForResult(intent, 201)
                        }
                    }, "order_detail", from)
            rvOrderProducts.adapter = orderDetailAdapter
            orderDetailAdapter.notifyOrderDetailDataSetChanged(lineLevel)
        } else {
            orderDetailAdapter.notifyOrderDetailDataSetChanged(lineLevel)
        }

        updateTaxDetails(lineLevel)
    }

    /**
     * Builds the tax adapter on the first call and refreshes it after that. The tax total sums
     * taxValue in the same way as the GST figure in prepareView.
     */
    private fun updateTaxDetails(lineLevel: ArrayList<LineLevel>) {
        llTax.show()
        if (rvTaxDetails.adapter == null) {
            orderTaxDetailAdapter =
                OrderTaxDetailAdapter(lineLevel,
                    this,
                    object : OrderTaxDetailAdapter.OnItemClickListener {
                        override fun onClickImage(itemCode: String) {
                            val intent =
                                Intent(this@OrderDetailsActivity, ProductDetailsActivity::class.java).apply {
                                    putExtra("itemCode", itemCode)
                                    putExtra("dbid", dBID)
                                }
                            startActivityForResult(intent, -1)
                        }
                    })
            rvTaxDetails.adapter = orderTaxDetailAdapter
        } else
            orderTaxDetailAdapter.notifyTaxDetailDataSetChanged(lineLevel)

        var total = 0.0

        for (i in 0 until lineLevel.size) {
            total += lineLevel[i].taxValue
        }

        tvTaxTotal.text = total.roundOffWithCurrencySymbol(2)
    }

    /**
     * Looks up the product for the line at cartProductPos. At position 0 it starts a fresh
     * orderProducts list, so a reload rebuilds it. A successful lookup adds the first item and
     * passes its image URL on; any failure passes an empty URL and adds nothing.
     */
    private fun accessOrderImages(lineLevel: ArrayList<LineLevel>) {
        showProgress()
        orderDetailViewModel.accessProductImages(appPreferenceManager.userEmail,
            dBID,
            lineLevel.get(cartProductPos).itemCode!!).observe(this, Observer {
            if (cartProductPos == 0)
                orderProducts = arrayListOf()
            if (it != null) {
                if (it.resultCode == 1 && it.itemsList.isNotEmpty()) {
                    orderProducts.add(it.itemsList[0])
                    checkNextCartProduct(it.itemsList.get(0).imageUrl, lineLevel)
                } else checkNextCartProduct("", lineLevel)
            } else checkNextCartProduct("", lineLevel)
        })
    }

    /**
     * Records the image URL on the current line, advances the index and requests the next line.
     * After the last line it dismisses the progress indicator and refreshes the lists. With three
     * lines, this makes three requests in order and then one refresh.
     */
    private fun checkNextCartProduct(
        imageUrl: String,
        lineLevel: ArrayList<LineLevel>,
    ) {
        lineLevel[cartProductPos].imageUrl = imageUrl
        cartProductPos++
        if (cartProductPos < lineLevel.size)
            accessOrderImages(lineLevel)
        else {
            dismissProgress()
            updateOrderItemImages(lineLevel)
        }
    }

    /**
     * Builds a new dialog each time it opens and clears any earlier image. The document number is
     * prefilled with docNum. The dialog is kept in a field so that onActivityResult and
     * registerComplaint can still read its views after it is dismissed.
     */
    private fun showComplaintDialog() {
        imagePath = ""
        complaintDialog = Dialog(this)
        complaintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        complaintDialog.setContentView(R.layout.dialog_complaint)

        val adapter = ArrayAdapter(this, R.layout.item_spinner, natureOfComplaints)
        adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
        complaintDialog.spNatureOfComplaint.adapter = adapter

        complaintDialog.llComplaint.hide()
        complaintDialog.llDocNo.show()

        complaintDialog.ivCancel.setOnClickListener {
            complaintDialog.dismiss()
        }
        // Requests camera and storage access through Dexter. The picker opens only when all
        // permissions are granted, and the rationale callback continues the request without
        // showing an explanation.
        complaintDialog.btnSelectImage.setOnClickListener {
            Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>?,
                        token: PermissionToken,
                    ) {
                        token.continuePermissionRequest()
                    }
                }).check()
        }
        // The document number is checked before the description. When an image is chosen it is
        // uploaded first, because the complaint carries the uploaded file name.
        complaintDialog.btnSubmit.setOnClickListener {
            if (complaintDialog.etDocumentNo.isEmpty())
                complaintDialog.etDocumentNo.setError("Please enter document number")
            else if (complaintDialog.etDescription.isEmpty())
                complaintDialog.etDescription.setError("Please enter description of complaint")
            else {
                complaintDialog.dismiss()
                if (imagePath.isEmpty())
                    registerComplaint()
                else
                    uploadImage()
            }
        }

        complaintDialog.etDocumentNo.setText(orderDetailModel.docNum)

        complaintDialog.show()
        complaintDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Request code shared by the camera and gallery launches, and checked in onActivityResult.
     */
    val REQUEST_IMAGE = 100
    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this,
            object : ImagePickerActivity.PickerOptionListener {
                override fun onTakeCameraSelected() {
                    launchCameraIntent()
                }

                override fun onChooseGallerySelected() {
                    launchGalleryIntent()
                }
            })
    }

    /**
     * The camera capture is cropped to a 1:1 ratio and capped at 1000 × 1000.
     */
    private fun launchCameraIntent() {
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
     * The gallery pick gets the same square crop but no size cap.
     */
    private fun launchGalleryIntent() {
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
        // The file name is the current epoch milliseconds plus ".jpg".
        uploadedFileName = System.currentTimeMillis().toString() + ".jpg"
        orderDetailViewModel.uploadImage(uploadedFileName,
            orderDetailViewModel.loadMultipartImage(File(imagePath)))
            .observe(this, Observer {
                // Any non-null upload response goes on to registerComplaint with the progress
                // indicator still up; a null response stops with an error.
                if (it != null) {
                    registerComplaint()
                } else {
                    dismissProgress()
                    showToast("Unable to upload image")
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are also forwarded to permissionChecker.
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds the complaint from the order and the dialog fields. The description fills both
     * subject and problemDesc, the problem type comes from natureOfComplaints at the spinner's
     * index, and the attachment name is sent only when an image was chosen.
     */
    private fun registerComplaint() {
        showProgress()
        val model = PostComplaintModel()
        model.userName = appPreferenceManager.userEmail
        model.callID = ""

        val complaintModel = ComplaintModel()
        complaintModel.customerCode = orderDetailModel.customerCode
        complaintModel.customerName = orderDetailModel.customerName
        complaintModel.subject = complaintDialog.etDescription.getInputText()
        complaintModel.origin = "1"      //hardcoded
        complaintModel.problemtyp = natureOfComplaints[complaintDialog!!.spNatureOfComplaint.selectedItemPosition].problemType
        complaintModel.attFileName = if (imagePath.isEmpty()) "" else uploadedFileName
        complaintModel.itemCode = ""
        complaintModel.itemName = ""
        complaintModel.problemDesc = complaintDialog.etDescription.getInputText()
        complaintModel.docNum = orderDetailModel.docNum
        complaintModel.docType = complaintModel.docNum
        complaintModel.action = "3"      //hardcoded
        complaintModel.cntctType = "1"   //hardcoded
        complaintModel.status = "-1"     //hardcoded
        complaintModel.DBID = orderDetailModel.DBID
        model.serviceObj = complaintModel

        orderDetailViewModel.postComplaint(model).observe(this, Observer {
            dismissProgress()
            if (it != null) {
                // resultCode 1 reads its message from the first docList entry; any other code
                // shows the server's message.
                if (it.resultCode == 1) {
                    showToast(it.docList[0].resultMsg)
                } else {
                    showToast(it.resultMsg)
                }
            } else showToast("Unable to register complaint")
        })
    }

    private fun initView() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white)
        toolbar.title = getString(R.string.detail_order_title)
        // The toolbar must be registered as the action bar for onCreateOptionsMenu to show the
        // complaint action.
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        rvTaxDetails.layoutManager = LinearLayoutManager(this)
        rvOrderProducts.layoutManager = LinearLayoutManager(this)
        rvOrderProducts.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    /**
     * Request code 201 with RESULT_OK closes this screen; the payment screen and, through
     * updateOrderItemImages, the product screen both use it. ORDER_REFRESH_CODE reloads the order,
     * and REQUEST_IMAGE takes the file path from the returned "path" Uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            onBackPressed()
        } else if (requestCode == ORDER_REFRESH_CODE && resultCode == Activity.RESULT_OK) {
            accessOrderDetails()
        } else if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            val uri = data?.getParcelableExtra<Uri>("path")
            imagePath = uri!!.toString()
            imagePath = uri.path!!
            // Files whose getFileSize is at most 500 are used as they are. Larger files are
            // compressed in the background, and imagePath keeps the uncompressed path until the
            // callback replaces it.
            if (File(imagePath).getFileSize() <= 500) {
                complaintDialog!!.tvImage.text = File(imagePath).name
            } else {
                showProgress()
                CompressImage(this, object : CompressImage.OnCompressedResultListener {
                    override fun compressedImagePath(imagePath: String?) {
                        dismissProgress()
                        this@OrderDetailsActivity.imagePath = imagePath!!
                        complaintDialog!!.tvImage.text = File(imagePath).name
                    }

                }).execute(imagePath)
            }
            Log.e("data1233", "$uri")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_order_details, menu)
        return true
    }

    /**
     * When no complaint kinds are loaded yet, the list is fetched first and the dialog opens from
     * that callback; otherwise the dialog opens at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_complaint -> {
                if (natureOfComplaints.isEmpty())
                    accessNatureOfComplaint(true)
                else
                    showComplaintDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
