/*
 * Runs a payment screen that records either an advance against one sales order or a settlement
 * spread over invoice transactions. The payment is made offline, with a payment type, a reference
 * number and an optional proof image, or online through Razorpay Checkout. getBundleDetails picks
 * the mode from the intent extras (from, isOnlinePayment) before initView fills the form. Invoice
 * payments are grouped by DBID and posted one request at a time, each server reply starting the
 * next position through the shared dbIds, amounts, remainingAmount and paymentSuccessList. Online
 * order payments post the advance, fetch the created document, then post a completing payment;
 * successful online flows open PaymentSuccessActivity with request code 201.
 */
package com.calneno.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.formatPaymentDate
import com.braladex.extension.roundOffAmountToDisplay
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.calneno.R
import com.calneno.activity.login.ImagePickerActivity
import com.calneno.base.BaseActivity
import com.calneno.extension.getFileSize
import com.calneno.extension.hide
import com.calneno.extension.inputText
import com.calneno.extension.isDecimalEmpty
import com.calneno.extension.isEmpty
import com.calneno.extension.plainText
import com.calneno.extension.show
import com.calneno.model.Invoice
import com.calneno.model.InvoicePayment
import com.calneno.model.OpenOrders
import com.calneno.model.OrderDetailModel
import com.calneno.model.OrderPayment
import com.calneno.model.Orders
import com.calneno.model.PaymentSuccessInvoice
import com.calneno.model.PaymentSuccessModel
import com.calneno.model.PostInvoicePaymentModel
import com.calneno.model.PostOrderPaymentModel
import com.calneno.model.Remarks
import com.calneno.model.WalletTransactionHistory
import com.calneno.utils.CompressImage
import com.calneno.viewmodel.ProceedPaymentViewModel
import kotlinx.android.synthetic.main.activity_proceed_payment.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

/**
 * Registered as the PaymentResultWithDataListener, so the Checkout opened in startOnlinePayment
 * reports back through onPaymentSuccess or onPaymentError on this activity.
 */
class ProceedPaymentActivity : BaseActivity(), PaymentResultWithDataListener {
    lateinit var proceedPaymentViewModel: ProceedPaymentViewModel
    /**
     * Spinner labels; initView rebuilds it, and the posting code reads it by
     * sprPaymentType.selectedItemPosition, so its order must match the adapter's.
     */
    var paymentType = arrayListOf<String>()
    /**
     * Local path of the chosen proof image; while empty, submit skips uploadImage and posts
     * directly.
     */
    var imagePath = ""
    /**
     * Set to a timestamp name in uploadImage and sent as referenceNo for invoices and as
     * AttFileName in order remarks; it stays empty when no image was picked.
     */
    var uploadedFileName = ""
    /**
     * Equal to "order_detail" means orderDetailModel drives the screen; any other value uses
     * transactions, and isValid also tests for "account".
     */
    var from = "order_detail"
    /**
     * Assigned only when the extras hold "order", so it may be read only on the order path.
     */
    lateinit var orderDetailModel: OrderDetailModel
    var transactions = arrayListOf<WalletTransactionHistory>()
    /**
     * Prefilled amount and upper limit for order payments.
     */
    var balanceAmount: Double = 0.0
    /**
     * Amount left after one DBID's allocation; the next position starts its allocation from this
     * value.
     */
    var remainingAmount: Double = 0.0
    /**
     * Sum of all transaction balances, computed in initView and used as the limit in the "account"
     * mode.
     */
    var totalAmount: Double = 0.0
    var isOnlinePayment = false
    /**
     * Holds the last picked date, so the picker reopens on it.
     */
    var calendar = Calendar.getInstance()
    /**
     * dd/MM/yyyy form sent as docDate.
     */
    var paymentDate = ""
    /**
     * dd-MM-yyyy form placed in journalRemarks.
     */
    var journalDate = ""
    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
    val journalDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
    var orderDetailsList = arrayListOf<OpenOrders>()
    /**
     * Razorpay payment ID, sent as paymentNo and referenceNo in online requests.
     */
    var paymentRedId = ""
    /**
     * String amount passed in for online payments and parsed in initView; defaults to "0".
     */
    var payableAmount = ""

    /**
     * Distinct DBIDs among transactions; an index here is the position used by prepareInvoiceInput
     * and proceedInvoicePayment.
     */
    var dbIds: ArrayList<String> = arrayListOf()
    /**
     * Allocated sum per position, kept parallel to dbIds.
     */
    var amounts = arrayListOf<Double>()
    /**
     * One success entry per posted payment, handed to PaymentSuccessActivity.
     */
    var paymentSuccessList = arrayListOf<PaymentSuccessModel>()
    val REQUEST_IMAGE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proceed_payment)
        prepareView()
    }

    private fun prepareView() {
        // Preloads Checkout early, since startOnlinePayment may open it as soon as setup ends.
        Checkout.preload(this)
        // On API 27 and above, keeps autofill out of the whole view tree.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // Order matters: the view model must exist before any request, and getBundleDetails must
        // run before initView, which reads from, transactions, balanceAmount and payableAmount.
        attachViewModel()
        getBundleDetails()
        initView()
        prepareOnClickListener()
        // Online mode opens Checkout straight away, with no submit step.
        if (isOnlinePayment)
            startOnlinePayment()
    }

    private fun prepareOnClickListener() {
        // After validation, an image is uploaded first, and the upload observer continues into the
        // same order-or-invoice branch that is used when no image was picked.
        btnSubmit.setOnClickListener {
            if (isValid()) {
                if (imagePath.isNotEmpty()) {
                    uploadImage()
                } else if (from == "order_detail")
                    proceedOrderPayment()
                else
                    prepareInvoiceRequest()
            }
        }
        btnSelectImage.setOnClickListener {
            // The picker appears only when both permissions are granted; a denial does nothing,
            // and a rationale request simply continues the request.
            Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }
                }).check()
        }
        etPaymentDate.setOnClickListener {
            showDatePickerDialog()
        }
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

    /**
     * The cropped camera image comes back in onActivityResult under REQUEST_IMAGE, locked to a 1:1
     * ratio and capped at 1000x1000.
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
     * Same 1:1 lock as the camera path but with no maximum width or height.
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

    /**
     * Starts the invoice chain. Progress stays up until the last position finishes or a step
     * fails. For example, transactions with DBIDs A, B, A, C give dbIds [A, B, C], and three
     * requests are posted.
     */
    private fun prepareInvoiceRequest() {
        showProgress()
        dbIds = arrayListOf()
        // collect the distinct DBIDs in order of appearance
        for (i in transactions.indices) {
            // flag stays true only when the DBID is not yet in dbIds; the empty list counts as
            // unseen.
            var flag = dbIds.isEmpty()
            if (!flag) {
                flag = true
                for (j in dbIds.indices) {
                    if (transactions[i].DBID == dbIds[j]) {
                        flag = false
                        break
                    }
                }
            }
            if (flag)
                dbIds.add(transactions[i].DBID)
        }
        prepareInvoiceInput()
    }

    /**
     * Builds and posts the payment for dbIds[position]. Position 0 starts from the entered amount
     * and later positions start from remainingAmount. Transactions of that DBID are paid in list
     * order, each in full while the amount covers its balance and otherwise with what is left. For
     * example, with 1500 entered and balances A=1000 and B=800, A pays 1000 and leaves 500, then B
     * pays 500.
     */
    private fun prepareInvoiceInput(position: Int = 0) {
        try {
            val postInvoicePaymentModel = PostInvoicePaymentModel()
            postInvoicePaymentModel.salesEmp = appPreferenceManager.userEmail
            postInvoicePaymentModel.userName = appPreferenceManager.userEmail
            // "0" marks an online payment and "1" an offline one; completeOrderPayment always
            // sends "0".
            if (isOnlinePayment)
                postInvoicePaymentModel.flag = "0"
            else
                postInvoicePaymentModel.flag = "1"

            val paymodel = InvoicePayment()
            // Customer fields come from the first transaction whatever the position.
            paymodel.customerCode = transactions[0].customerCode
            paymodel.customerName = transactions[0].customerName
            // Left blank at header level; each Invoice in docs carries its own DBID.
            paymodel.DBID = ""
            paymodel.journalRemarks = "DealerDirect - $journalDate"
            paymodel.docDate = paymentDate
            if (isOnlinePayment) {
                paymodel.paymentType = "BT"
                paymodel.paymentNo = paymentRedId
                paymodel.referenceNo = paymentRedId
            } else {
                paymodel.paymentType = paymentType[sprPaymentType.selectedItemPosition]
                // Maps the spinner label: "Cash Remittance" becomes "Cash" and any other choice
                // becomes "BT".
                paymodel.paymentType = if (paymodel.paymentType == "Cash Remittance")
                    "Cash"
                else
                    "BT"
                paymodel.paymentNo = etReferenceNo.inputText
                // The uploaded image name serves as referenceNo, empty when no image was sent.
                paymodel.referenceNo = uploadedFileName
            }
            paymodel.bankCode = ""

            val docList = arrayListOf<Invoice>()
            val invoiceList = arrayListOf<PaymentSuccessInvoice>()
            var payableAmount = etAmount.plainText.toDouble()
            if (position != 0) {
                payableAmount = remainingAmount
            }
            var sum = 0.0
            for (i in transactions.indices) {
                if (transactions[i].DBID == dbIds[position]) {
                    val invoice = Invoice()
                    val paidInvoice = PaymentSuccessInvoice()

                    invoice.DBID = transactions[i].DBID
                    invoice.docEntry = transactions[i].docEntry
                    invoice.docNum = transactions[i].docNum
                    invoice.slpCode = transactions[i].slpCode

                    paidInvoice.DBID = transactions[i].DBID
                    paidInvoice.docEntry = transactions[i].docEntry
                    paidInvoice.docNum = transactions[i].docNum
                    paidInvoice.docDate = transactions[i].docDate
                    paidInvoice.customerName = transactions[i].customerName
                    paidInvoice.slpCode = transactions[i].slpCode
                    // When several transactions of this DBID carry a GL account or prefix, the
                    // last non-null one processed is sent.
                    if (transactions[i].GLAccountCode != null) paymodel.GLAccountCode = transactions[i].GLAccountCode!!
                    if (transactions[i].docPrefix != null) paymodel.docPrefix = transactions[i].docPrefix!!

                    if (payableAmount >= transactions[i].balance) {
                        invoice.payAmount = transactions[i].balance.toString()
                        payableAmount -= transactions[i].balance
                    } else {
                        invoice.payAmount = payableAmount.toString()
                        payableAmount = 0.0
                    }
                    paidInvoice.payAmount = invoice.payAmount
                    sum += invoice.payAmount.toDouble()
                    docList.add(invoice)
                    invoiceList.add(paidInvoice)
                    // Stops once the amount is used up, so later transactions of this DBID are
                    // left out of docs.
                    if (payableAmount == 0.0)
                        break
                }
            }

            // amounts restarts with the chain, and each position appends once so amounts[position]
            // lines up with dbIds[position] in proceedInvoicePayment.
            if (position == 0)
                amounts = arrayListOf()
            amounts.add(sum)
            paymodel.totalAmount = sum.toString()
            // Hands the unallocated rest to the next position.
            remainingAmount = payableAmount
            paymodel.docs = docList
            postInvoicePaymentModel.paydoc = paymodel
            proceedInvoicePayment(position, postInvoicePaymentModel, invoiceList)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            dismissProgress()
            showToast("Something went wrong")
        }
    }

    /**
     * Opens on the calendar's current date. maxDate is set to now, which blocks future dates. Both
     * date forms and the field are updated from the same pick.
     */
    private fun showDatePickerDialog() {
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

        // date picker dialog
        val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener {
            _, year, monthOfYear, dayOfMonth ->
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.YEAR] = year
            paymentDate = sdf.format(calendar.time)
            journalDate = journalDateFormat.format(calendar.time)
            etPaymentDate.setText(sdf.format(calendar.time))
        }, year, month, day)
        dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        dialog.show()
    }

    private fun uploadImage() {
        showProgress()
        // Current time in milliseconds gives the file its name, and the same name is later sent as
        // the reference.
        uploadedFileName = "${System.currentTimeMillis()}.jpg"
        proceedPaymentViewModel.uploadImage(uploadedFileName, proceedPaymentViewModel.loadMultipartImage(File(imagePath)))
            ?.observe(this, {
                if (it != null) {
                    if (from == "order_detail")
                        proceedOrderPayment()
                    else
                        prepareInvoiceRequest()
                } else {
                    dismissProgress()
                    showToast("Unable to upload image")
                }
            })
    }

    /**
     * Success requires resultCode 1, a non-empty docList, and resultCode 1 on its first document.
     * Then this DBID's result is recorded and the next position starts; after the last one, the
     * screen either opens the success screen or finishes. A failure at any position stops the
     * chain there, with the earlier DBIDs already submitted.
     */
    private fun proceedInvoicePayment(position: Int, postInvoicePaymentModel: PostInvoicePaymentModel, paymentSuccessInvoices: ArrayList<PaymentSuccessInvoice>) {
        showProgress()
        proceedPaymentViewModel.postInvoicePayment(postInvoicePaymentModel).observe(this, {
            if (it != null) {
                try {
                    if (it.resultCode == 1 && it.docList.isNotEmpty()) {
                        // A fresh list for each chain, so a retry does not keep entries from an
                        // earlier attempt.
                        if (position == 0)
                            paymentSuccessList = arrayListOf()

                        if (it.docList[0].resultCode == 1) {
                            val paymentSuccessModel = PaymentSuccessModel()
                            paymentSuccessModel.dbid = dbIds[position]
                            paymentSuccessModel.amount = amounts[position]
                            paymentSuccessModel.invoices = paymentSuccessInvoices
                            val docNum = it.docList[0].docNum
                            if (docNum != null)
                                paymentSuccessModel.docNum = docNum
                            paymentSuccessList.add(paymentSuccessModel)
                            // The recursion runs through the observer: the next position is built
                            // only after this reply arrives.
                            if (dbIds.size > position + 1)
                                prepareInvoiceInput(position + 1)
                            else {
                                dismissProgress()
                                showToast(it.docList[0].resultMsg)
                                // Online payments show the success screen, whose OK result comes
                                // back as request 201 in onActivityResult; offline payments return
                                // OK at once.
                                if (isOnlinePayment) {
                                    val intent = Intent(this, PaymentSuccessActivity::class.java)
                                    intent.putExtra("transactions", paymentSuccessList)
                                    intent.putExtra("paymentRedId", paymentRedId)
                                    val payamount = etAmount.plainText.toDouble()
                                    // The success screen shows the whole entered amount to two
                                    // decimals with the currency symbol, not the per-DBID sums.
                                    val newamount = payamount.roundOffWithCurrencySymbol(2)
                                    intent.putExtra("amount", newamount)
                                    startActivityForResult(intent, 201)
                                } else {
                                    setResult(Activity.RESULT_OK, Intent())
                                    finish()
                                }
                            }
                        } else {
                            dismissProgress()
                            showToast(it.resultMsg)
                        }
                    } else {
                        dismissProgress()
                        showToast(it.resultMsg)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    dismissProgress()
                }
            }
        })
    }

    /**
     * Posts an order advance of the entered amount. Offline calls pass no ID, and onPaymentSuccess
     * passes the Razorpay ID, which is stored for completeOrderPayment.
     */
    private fun proceedOrderPayment(paymentRedId: String = "") {
        this.paymentRedId = paymentRedId
        showProgress()
        val postOrderPaymentModel = PostOrderPaymentModel()
        postOrderPaymentModel.salesEmp = appPreferenceManager.userEmail
        postOrderPaymentModel.userName = appPreferenceManager.userEmail
        val orderPayment = OrderPayment()
        orderPayment.advanceAmount = etAmount.plainText
        orderPayment.customerCode = orderDetailModel.customerCode
        orderPayment.customerName = orderDetailModel.customerName
        orderPayment.DBID = orderDetailModel.DBID
        // Order dates are reformatted with formatPaymentDate, while docDate uses the picked
        // paymentDate as is.
        orderPayment.delDate = orderDetailModel.delDate.formatPaymentDate()
        orderPayment.docDate = paymentDate
        orderPayment.postingDate = orderDetailModel.postingDate.formatPaymentDate()
        if (orderDetailModel.docPrefix != null) {
            orderPayment.docPrefix = orderDetailModel.docPrefix!!
        }
        if (orderDetailModel.GLAccountCode != null) {
            orderPayment.GLAccountCode = orderDetailModel.GLAccountCode!!
        }
        // Remarks are one comma-separated string. For example, Cash Remittance with reference R1
        // and image 17.jpg gives "AttFileName=17.jpg,paymentType=Cash,paymentNo=R1"; online
        // payments always send type BT and the Razorpay ID.
        if (isOnlinePayment) orderPayment.remarks = "AttFileName=,paymentType=BT,paymentNo=$paymentRedId" else {
            val remarks = Remarks()
            remarks.attFileName = uploadedFileName
            var paymentType = this.paymentType[sprPaymentType.selectedItemPosition]
            paymentType = if (paymentType == "Cash Remittance")
                "Cash"
            else
                "BT"

            remarks.paymentNo = etReferenceNo.inputText
            orderPayment.remarks = "AttFileName=$uploadedFileName,paymentType=$paymentType,paymentNo=${etReferenceNo.inputText}"
        }

        val orders = arrayListOf<Orders>()
        // A single Orders entry is sent only when line items exist, using the first line's
        // docEntry, with docTotal and payAmount left blank.
        if (orderDetailModel.lineLevel != null) {
            if (orderDetailModel.lineLevel!!.isNotEmpty()) {
                val order = Orders()
                order.DBID = orderDetailModel.DBID
                order.docEntry = orderDetailModel.lineLevel!![0].docEntry
                order.docNum = orderDetailModel.docNum
                order.docTotal = ""
                order.payAmount = ""

                orders.add(order)
            }
        }
        orderPayment.orders = orders
        postOrderPaymentModel.ARDoc = orderPayment
        // Online payments keep progress up and go on to fetch the created document by its docEntry
        // and DBID. Offline payments show the message and finish only when the document-level
        // resultCode is 1, without setting a result.
        proceedPaymentViewModel.postOrderPayment(postOrderPaymentModel).observe(this, {
            if (it != null) {
                if (it.resultCode == 1 && it.docList.isNotEmpty()) {
                    if (isOnlinePayment) {
                        val docEntry = it.docList[0].docEntry!!
                        accessPaymentDetails(docEntry, it.docList[0].DBID)
                    } else {
                        dismissProgress()
                        showToast(it.docList[0].resultMsg)
                        if (it.docList[0].resultCode == 1)
                            finish()
                    }
                } else {
                    dismissProgress()
                    showToast(it.resultMsg)
                }
            } else dismissProgress()
        })
    }

    /**
     * Second step of the online order flow: it loads the created order document and passes only
     * the first entry on to completeOrderPayment.
     */
    private fun accessPaymentDetails(docEntry: String = "", dbid: String ="") {
        showProgress()

        proceedPaymentViewModel.accessOrderPaymentDetails(appPreferenceManager.userEmail, docEntry, dbid).observe(this, {
            try {
                if (it != null && it.resultCode == 1) {
                    orderDetailsList = arrayListOf()
                    orderDetailsList.add(it.documentsList[0])
                    completeOrderPayment(orderDetailsList)
                } else {
                    dismissProgress()
                    // A null response falls back to a generic message.
                    showToast(it?.resultMsg ?: "Something went wrong")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                dismissProgress()
                showToast("Something went wrong")
            }
        })
    }

    private fun completeOrderPayment(documentsList: ArrayList<OpenOrders>) {
        showProgress()
        val postInvoicePaymentModel = PostInvoicePaymentModel()
        postInvoicePaymentModel.salesEmp = appPreferenceManager.userEmail
        postInvoicePaymentModel.userName = appPreferenceManager.userEmail
        postInvoicePaymentModel.flag = "0"
        val paymodel = InvoicePayment()
        paymodel.journalRemarks = "DealerDirect - $journalDate"
        if (orderDetailModel.docPrefix != null) paymodel.docPrefix = orderDetailModel.docPrefix!!
        if (orderDetailModel.GLAccountCode != null) paymodel.GLAccountCode = orderDetailModel.GLAccountCode!!
        paymodel.customerCode = documentsList[0].customerCode
        paymodel.customerName = documentsList[0].customerName
        paymodel.DBID = ""
        paymodel.docDate = paymentDate
        paymodel.totalAmount = etAmount.plainText
        paymodel.paymentType = "BT"
        paymodel.paymentNo = paymentRedId
        paymodel.bankCode = ""
        paymodel.referenceNo = paymentRedId

        val docList = arrayListOf<Invoice>()
        var payableAmount = etAmount.plainText.toDouble()
        val invoiceList = arrayListOf<PaymentSuccessInvoice>()
        for (i in documentsList.indices) {
            val invoice = Invoice()
            val paidInvoice = PaymentSuccessInvoice()

            invoice.DBID = documentsList[i].DBID
            invoice.docEntry = documentsList[i].docEntry
            invoice.docNum = documentsList[i].docNum
            invoice.slpCode = documentsList[i].slpCode

            paidInvoice.DBID = documentsList[i].DBID
            paidInvoice.docEntry = documentsList[i].docEntry
            paidInvoice.docNum = documentsList[i].docNum
            paidInvoice.docDate = documentsList[i].docDate
            paidInvoice.slpCode = documentsList[i].slpCode
            paidInvoice.customerName = documentsList[i].customerName

            val amount = documentsList[i].balance
            if (amount != null) {
                if (payableAmount >= amount.toDouble()) {
                    invoice.payAmount = documentsList[i].balance.toString()
                    payableAmount -= amount.toDouble()
                } else {
                    invoice.payAmount = payableAmount.toString()
                    payableAmount = 0.0
                }
            } else {
                invoice.payAmount = etAmount.plainText
                payableAmount = 0.0
            }
            paidInvoice.payAmount = invoice.payAmount
            invoiceList.add(paidInvoice)
            docList.add(invoice)

            if (payableAmount == 0.0) break
        }
        paymodel.docs = docList
        postInvoicePaymentModel.paydoc = paymodel
        // Progress is cleared at once, and a success builds a single entry with the whole entered
        // amount before opening the success screen under request 201.
        proceedPaymentViewModel.completeOrderPayment(postInvoicePaymentModel).observe(this, {
            dismissProgress()
            if (it != null) {
                if (it.resultCode == 1 && it.docList.isNotEmpty()) {
                    showToast(it.docList[0].resultMsg)
                    if (it.docList[0].resultCode == 1) {
                        paymentSuccessList = arrayListOf()
                        val paymentSuccessModel = PaymentSuccessModel()
                        val docNum = it.docList[0].docNum
                        if (docNum != null)
                            paymentSuccessModel.docNum = docNum
                        paymentSuccessModel.invoices = invoiceList
                        paymentSuccessModel.dbid = documentsList[0].DBID
                        paymentSuccessModel.amount = etAmount.plainText.toDouble()
                        paymentSuccessList.add(paymentSuccessModel)
                        val intent = Intent(this, PaymentSuccessActivity::class.java)
                        intent.putExtra("transactions", paymentSuccessList)
                        intent.putExtra("paymentRedId", paymentRedId)
                        val payamount = etAmount.plainText.toDouble()
                        val newamount = payamount.roundOffWithCurrencySymbol(2)
                        intent.putExtra("amount", newamount)
                        startActivityForResult(intent, 201)
                    }
                } else {
                    showToast(it.resultMsg)
                }
            }
        })
    }

    /**
     * A reference number is required. The amount must be present and, in "order_detail" mode, no
     * more than balanceAmount, or in "account" mode no more than totalAmount. Other from values
     * skip the limit. flag turns true only when the reference is present, and any amount error
     * forces it back to false.
     */
    private fun isValid(): Boolean {
        var flag = false
        if (etReferenceNo.isEmpty()) {
            etReferenceNo.error = null
            etReferenceNo.error = "Please enter payment reference no."
        } else flag = true
        if (etAmount.isDecimalEmpty()) {
            etAmount.error = null
            etAmount.error = "Please enter amount"
            flag = false
        } else if (from == "order_detail" && etAmount.plainText.toDouble() > balanceAmount) {
            etAmount.error = null
            etAmount.error = "amount is exceeded! original amount is $balanceAmount"
            flag = false
        } else if (from == "account" && etAmount.plainText.toDouble() > totalAmount) {
            etAmount.error = null
            etAmount.error = "amount is exceeded! original amount is $totalAmount"
            flag = false
        }

        return flag
    }

    /**
     * An "order" extra selects order mode and leaves from at its default. Otherwise from,
     * defaulting to "order_detail", and transactions are read. payableAmount is read only together
     * with the isOnlinePayment key. Online mode hides the offline card and shows progress until
     * Checkout reports back.
     */
    private fun getBundleDetails() {
        intent.extras?.let {
            if (it.containsKey("order")) {
                orderDetailModel = it.getSerializable("order") as OrderDetailModel
            } else {
                if (it.containsKey("from")) from = it.getString("from", "order_detail")
                transactions = it.getSerializable("transactions") as ArrayList<WalletTransactionHistory>
            }
            if (it.containsKey("isOnlinePayment")) {
                isOnlinePayment = it.getBoolean("isOnlinePayment")
                payableAmount = it.getString("payableAmount", "0")
            }
            if (it.containsKey("balanceAmount")) balanceAmount = it.getDouble("balanceAmount")
        }
        if (isOnlinePayment) {
            cvOfflinePayment.hide()
            showProgress()
        } else cvOfflinePayment.show()
    }

    private fun initView() {
        toolbar.title = getString(R.string.proceed_payment)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Exactly two choices, and prepareInvoiceInput and proceedOrderPayment map them to Cash or
        // BT by their label.
        paymentType = arrayListOf<String>()
        paymentType.add("Cash Remittance")
        paymentType.add("Bank Transfer")

        val adapter = ArrayAdapter(this, R.layout.item_spinner, paymentType)
        adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
        sprPaymentType.adapter = adapter

        // Order mode prefills balanceAmount. Otherwise the sum of all transaction balances is
        // stored in totalAmount, which also serves as the limit in isValid.
        if (from == "order_detail")
            etAmount.setText(balanceAmount.roundOffAmountToDisplay(2).toString())
        else {
            totalAmount = 0.0
            for (i in transactions.indices) {
                totalAmount += transactions[i].balance
            }
            etAmount.setText(totalAmount.roundOffAmountToDisplay(2).toString())
        }
        // Online payments override the prefill with the amount passed in the extras.
        if (isOnlinePayment)
            etAmount.setText(payableAmount.toDouble().roundOffAmountToDisplay(2))

        // The payment date defaults to today until the picker changes it.
        paymentDate = sdf.format(Calendar.getInstance().time)
        journalDate = journalDateFormat.format(Calendar.getInstance().time)
        etPaymentDate.setText(paymentDate)
    }

    private fun attachViewModel() {
        proceedPaymentViewModel = ViewModelProvider(this).get(ProceedPaymentViewModel::class.java)
    }

    /**
     * An OK from the success screen (201) is passed up and closes this screen. For images, the
     * "path" extra gives a file path; when getFileSize reports more than 500, the file is
     * compressed in the background, and imagePath is replaced with the compressed file's path in
     * the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            val uri = data?.getParcelableExtra<Uri>("path")
            imagePath = uri!!.toString()
            imagePath = uri.path!!
            if (File(imagePath).getFileSize() > 500) {
                showProgress()
                CompressImage(this, object : CompressImage.OnCompressedResultListener {
                    override fun compressedImagePath(imagePath: String?) {
                        dismissProgress()
                        this@ProceedPaymentActivity.imagePath = imagePath!!
                        tvImage.text = (File(imagePath).name)
                    }
                }).execute(imagePath)
            } else tvImage.text = File(imagePath).name
            Log.e("data1233", uri.toString())
        }
    }

    /**
     * The payment's DBID picks the Checkout key ID: "DIST" uses its own key, and any other value
     * uses the default one. The notes tell which customer and document the payment is for.
     */
    private fun startOnlinePayment() {
        try {
            val dbid = if (from == "order_detail")
                orderDetailModel.DBID
            else
                transactions[0].DBID

            val activity: Activity = this
            val co = Checkout()

            if (dbid == "DIST") {
                co.setKeyID("YOUR_RAZORPAY_KEY_ID_DIST")
                Log.d("received_payment", "received_payment2")
            } else {
                Log.d("received_payment", "received_payment3")
                co.setKeyID("YOUR_RAZORPAY_KEY_ID")
            }

            co.setImage(R.drawable.ic_razor_payment)

            val options = JSONObject()
            val notes = JSONObject()
            options.put("name", appPreferenceManager.userName)
            options.put("description", if (from == "order_detail") "Payment against Sales Order" else "Payment against Invoice")
            options.put("theme.color", "#f9333f")
            options.put("notes.color", "#f9333f")
            options.put("currency", "INR")
            if (from != "order_detail") {
                // Lists the invoices the entered amount reaches, walking balances the same way as
                // the allocation. For example, with 1200 entered and balances 1000, 500 and 300,
                // the first two are listed; 1200 covers 1000, leaving 200, then the second
                // exhausts it.
                val docNum = arrayListOf<String>()

                var payableAmount = etAmount.plainText.toDouble()
                for (i in transactions.indices) {
                    docNum.add(transactions[i].docNum)
                    if (payableAmount >= transactions[i].balance) {
                        payableAmount -= transactions[i].balance
                    } else {
                        payableAmount = 0.0
                    }
                    if (payableAmount == 0.0)
                        break
                }
                notes.put("CustomerCode", transactions[0].customerCode)
                notes.put("CustomerName", transactions[0].customerName)
                notes.put("DBID", transactions[0].DBID)
                // List toString with brackets removed gives "D1, D2".
                notes.put("DocNum", docNum.toString().replace("[","").replace("]",""))
                notes.put("DocType", "Invoice")
            } else {
                notes.put("CustomerCode", orderDetailModel.customerCode)
                notes.put("CustomerName", orderDetailModel.customerName)
                notes.put("DBID", orderDetailModel.DBID)
                notes.put("DocNum", orderDetailModel.docNum)
                notes.put("DocType", "Order")
            }
            options.put("notes", notes)

            // Checkout takes the amount in the smallest currency unit, so rupees are multiplied by
            // 100 and rounded; for example, 1250.5 becomes 125050.
            val amount = Math.round(etAmount.plainText.toDouble() * 100)
            options.put("amount", amount)

            options.put("prefill.email", appPreferenceManager.userEmail)
            co.open(activity, options)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Exception:", e.message.toString())
            dismissProgress()
            finish()
        }
    }

    /**
     * Stores the ID and starts posting. Order payments go through the post-fetch-complete
     * sequence, and invoice payments through the DBID chain with flag "0".
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        paymentRedId = razorpayPaymentID!!
        if (from == "order_detail")
            proceedOrderPayment(razorpayPaymentID)
        else
            prepareInvoiceRequest()
    }

    /**
     * Closes without setResult, so the caller receives RESULT_CANCELED.
     */
    override fun onPaymentError(errorCode: Int, response: String?, paymentData: PaymentData?) {
        dismissProgress()
        finish()
    }
}
