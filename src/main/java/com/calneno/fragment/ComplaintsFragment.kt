/*
 * Shows the signed-in user's complaints in a list and lets them file a new one through a dialog.
 * On start it loads the nature-of-complaint options and then the complaint list, each as LiveData
 * from ComplaintsViewModel observed with the view's lifecycle. The toolbar action runs a chain of
 * loads (natures, open orders, invoice history) until the lists it needs are filled, and then
 * opens the dialog. On submit it either uploads the picked image and then posts the complaint, or
 * posts it directly; a successful post reloads the list. Picked images come back through
 * onActivityResult, which stores their path in fields read at submit time.
 */
package com.calneno.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.braladex.extension.showToast
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.calneno.R
import com.calneno.activity.ComplaintDetailActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.login.ImagePickerActivity
import com.calneno.adapter.ComplaintsListAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.getFileSize
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.ClosedOrders
import com.calneno.model.ComplaintModel
import com.calneno.model.NatureOfComplaint
import com.calneno.model.PostComplaintModel
import com.calneno.model.WalletTransactionHistory
import com.calneno.utils.CompressImage
import com.calneno.viewmodel.Complaints
import com.calneno.viewmodel.ComplaintsViewModel

import kotlinx.android.synthetic.main.dialog_complaint.*
import kotlinx.android.synthetic.main.fragment_complaints.*

import java.io.File

class ComplaintsFragment : BaseFragment() {

    /**
     * Set in attachViewModel, which onViewCreated calls before any load, so every access method
     * can rely on it.
     */
    lateinit var complaintsViewModel: ComplaintsViewModel

    /**
     * Rebuilt on each showComplaintDialog call; registerComplaint and onActivityResult read its
     * views after it was created, so both depend on the dialog having been opened at least once.
     */
    lateinit var complaintDialog: Dialog

    lateinit var complaintsListAdapter: ComplaintsListAdapter

    /**
     * Filled by accessOpenOrders and accessWalletHistory; an empty list is what makes the toolbar
     * action fetch again before it opens the dialog.
     */
    private var openOrders = ArrayList<ClosedOrders>()
    private var openInvoices = ArrayList<WalletTransactionHistory>()

    /**
     * Copied from the open-order and invoice lists each time the dialog opens; the spinner
     * listener and the submit check read these copies, not the lists.
     */
    var isInvoiceAvailable = false
    var isOrdersAvailable = false

    var complaintsList = ArrayList<Complaints>()
    var natureOfComplaints = arrayListOf<NatureOfComplaint>()
    var companyList = arrayListOf<String>()
    var docTypeList = arrayListOf<String>()

    /**
     * Local path of the picked image, or empty when none is picked; at submit, empty means post
     * directly and non-empty means upload first.
     */
    var imagePath = ""
    /**
     * Name sent with the upload and then reused as the complaint's attachment name, so both
     * requests refer to the same file.
     */
    var uploadedFileName = ""

    /**
     * Request code that onActivityResult matches for results from the image picker; 201 is used
     * for the detail screen.
     */
    val REQUEST_IMAGE = 100


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        attachViewModel()
        // The first load of natures runs with showPopup false, so when it finishes it goes on to
        // load the complaint list, not the dialog.
        accessNatureOfComplaint()
    }

    /**
     * With showPopup false, every outcome (success, error code or null) ends in accessComplaints,
     * which also dismisses the progress shown here. With showPopup true it goes on only when both
     * the order and invoice lists are empty.
     */
    private fun accessNatureOfComplaint(showPopup: Boolean = false) {
        showProgress()
        // Each call adds a new observer tied to the fragment's view, so it goes with the view.
        complaintsViewModel.accessNatureOfComplaint(appPreferenceManager.userEmail)
            .observe(viewLifecycleOwner, { model ->
                if (model != null) {
                    when (model.resultCode) {
                        1 -> {
                            // Merges into the existing list instead of replacing it, skipping any
                            // entry whose name is already present, so calling this again does not
                            // duplicate spinner options.
                            for (i in 0 until model.sItems.size) {
                                val item = model.sItems[i]
                                if(!isNatureOfComplaintPresent(item)){
                                    natureOfComplaints.add(model.sItems[i])
                                }
                            }
                            if (showPopup) {
                                if (openOrders.isEmpty() && openInvoices.isEmpty()) {
                                    accessOpenOrders(showPopup)
                                }
                            } else {
                                accessComplaints()
                            }
                        }
                        else -> {
                            accessComplaints()
                            baseActivity.showToast(model.resultMsg)
                        }
                    }
                } else {
                    accessComplaints()
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun showComplaintDialog() {
        imagePath = ""
        complaintDialog = Dialog(baseActivity)
        complaintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        complaintDialog.setContentView(R.layout.dialog_complaint)
        // The adapter shows each NatureOfComplaint through its toString; the spinner index later
        // selects the matching problemType in registerComplaint.
        val natureOfAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, natureOfComplaints)
        natureOfAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
        complaintDialog.spNatureOfComplaint.adapter = natureOfAdapter

        // A stored DB id means the company is already known, so the picker is hidden; otherwise
        // the user picks one of two fixed entries, which registerComplaint maps back to a code.
        if (appPreferenceManager.userDBID.isNotEmpty()) {
            complaintDialog.llCompany.hide()
        } else {
            companyList = arrayListOf()
            companyList.add("Contoso Welding")
            companyList.add("Contoso Metals Supply")
            val companyAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, companyList)
            companyAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            complaintDialog.spCompany.adapter = companyAdapter
            complaintDialog.llCompany.show()
        }

        // The order here fixes the positions 0, 1 and 2 that the spinner listener below switches
        // on, and the strings are compared by value at submit.
        docTypeList = arrayListOf()
        docTypeList.add("Sale Order")
        docTypeList.add("Invoice")
        docTypeList.add("Others")
        val docTypeAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, docTypeList)
        docTypeAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
        complaintDialog.spDocType.adapter = docTypeAdapter

        isOrdersAvailable = openOrders.isNotEmpty()
        isInvoiceAvailable = openInvoices.isNotEmpty()

        complaintDialog.spDocType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow docTypeList: 0 lists order numbers, 1 lists invoice numbers,
                // and 2 hides the number row because "Others" carries no document. An empty source
                // gets a single placeholder entry instead.
                when (position) {
                    0 -> {
                        complaintDialog.llNewDocumentNo.show()
                        if (isOrdersAvailable) {
                            val docAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, getOrderDocNum())
                            docAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                            complaintDialog.spDocNum.adapter = docAdapter
                        } else {
                            val array = arrayListOf<String>()
                            array.add("No orders available")
                            val docAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, array)
                            docAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                            complaintDialog.spDocNum.adapter = docAdapter
                        }
                    }
                    1 -> {
                        complaintDialog.llNewDocumentNo.show()
                        if (isInvoiceAvailable) {
                            val docAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, getInvoiceDocNum())
                            docAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                            complaintDialog.spDocNum.adapter = docAdapter
                        } else {
                            val array = arrayListOf<String>()
                            array.add("No invoice available")
                            val docAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, array)
                            docAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                            complaintDialog.spDocNum.adapter = docAdapter
                        }
                    }
                    2 -> {
                        complaintDialog.llNewDocumentNo.hide()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { //Do nothing
            }

        }

        // Fills the number spinner for the default first type before any selection event arrives,
        // so it is never empty when the dialog appears.
        if (isOrdersAvailable) {
            val docAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, getOrderDocNum())
            docAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            complaintDialog.spDocNum.adapter = docAdapter
        } else {
            val array = arrayListOf<String>()
            array.add("No orders available")
            val docAdapter = ArrayAdapter(baseActivity, R.layout.item_spinner, array)
            docAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            complaintDialog.spDocNum.adapter = docAdapter
        }

        complaintDialog.llNewDocumentNo.show()
        complaintDialog.llComplaint.show()
        complaintDialog.llDocNo.hide()
        complaintDialog.ivCancel.setOnClickListener {
            complaintDialog.dismiss()
        }
        // Asks for the camera and both storage permissions through Dexter and opens the picker
        // only when all are granted; a denial only logs.
        complaintDialog.btnSelectImage.setOnClickListener {
            Log.e("called123", "calleed")
            Dexter.withActivity(baseActivity)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                            Log.e("called123", "Permissions granted, called")
                        } else {
                            Log.e("called12345666", "Permissions denied, handle accordingly")
                        }
                    }

                    // Continues the request straight away instead of showing a rationale first.
                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }

                }).check()
        }
        // imagePath was reset at the top of this method, so this clears any file name left from an
        // earlier dialog.
        complaintDialog.tvImage.text = imagePath
        complaintDialog.btnSubmit.setOnClickListener {
            // The checks run in order: a document type with no source documents, then an empty
            // description, and only then submit. A placeholder entry therefore never reaches
            // registerComplaint as a document number.
            val docType = docTypeList[complaintDialog.spDocType.selectedItemPosition]
            if (docType == "Sale Order" && !isOrdersAvailable) {
                baseActivity.showToast("No orders available to register complaint")
            } else if (docType == "Invoice" && !isInvoiceAvailable) {
                baseActivity.showToast("No invoice available to register complaint")
            } else if (complaintDialog.etDescription.isEmpty()) {
                complaintDialog.etDescription.error = "Please enter description of complaint"
            } else {
                complaintDialog.dismiss()
                // With an image, registerComplaint runs only from the upload observer, after the
                // upload succeeds.
                if (imagePath.isEmpty()) {
                    registerComplaint()
                } else {
                    uploadImage()
                }
            }
        }
        complaintDialog.show()
        // The layout is set after show(), so the dialog spans the screen width and wraps its
        // content height.
        val window: Window? = complaintDialog.window
        window!!.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Runs the same Dexter permission check as the image button, listing the permissions in a
     * different order.
     */
    private fun requestPermissions() {
        Dexter.withActivity(baseActivity)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        showImagePickerOptions()
                    } else {
                        Log.e("Permission", "Permissions denied")
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    token.continuePermissionRequest()
                }

            }).check()
    }

    /**
     * Shows the picker's camera-or-gallery choice; both routes start ImagePickerActivity for
     * REQUEST_IMAGE, so their results reach onActivityResult the same way.
     */
    internal fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(baseActivity, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }

        })
    }

    /**
     * Option 0 selects the camera, locked to a 1:1 crop, with the resulting bitmap capped at 1000
     * by 1000.
     */
    private fun launchCameraIntent() {
        val intent = Intent(baseActivity, ImagePickerActivity::class.java)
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
     * Option 1 selects the gallery with the same 1:1 lock, but it sets no size cap, so large picks
     * rely on the compression step in onActivityResult.
     */
    private fun launchGalleryIntent() {
        val intent = Intent(baseActivity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        startActivityForResult(intent, REQUEST_IMAGE)
    }

    private fun uploadImage() {
        showProgress()
        // The name comes from the current time in milliseconds; a clock value of 1234 gives
        // "1234.jpg".
        uploadedFileName = "${System.currentTimeMillis()}.jpg"
        // The safe call means that if uploadImage returns null, nothing is observed and the
        // progress started above stays visible.
        complaintsViewModel.uploadImage(uploadedFileName, complaintsViewModel.loadMultipartImage(File(imagePath)))?.observe(viewLifecycleOwner, { uploadImageResult ->
            if (uploadImageResult != null) {
                registerComplaint()
            } else {
                dismissProgress()
                baseActivity.showToast("Unable to upload image")
            }
        })
    }

    /**
     * The description fills both subject and problemDesc, and the nature spinner's position picks
     * the problemType from natureOfComplaints.
     */
    private fun registerComplaint() {
        showProgress()
        val postComplaintModel = PostComplaintModel()
        postComplaintModel.userName = appPreferenceManager.userEmail
        postComplaintModel.callID = ""
        val complaintModel = ComplaintModel()
        complaintModel.customerCode = ""
        complaintModel.customerName = ""
        complaintModel.subject = complaintDialog.etDescription.getInputText()
        complaintModel.origin = "1"
        complaintModel.problemtyp = natureOfComplaints[complaintDialog.spNatureOfComplaint.selectedItemPosition].problemType
        // The attachment name is set only when an image path exists, which is exactly when
        // uploadImage ran and set uploadedFileName.
        if (imagePath.isEmpty()) {
            complaintModel.attFileName = ""
        } else {
            complaintModel.attFileName = uploadedFileName
        }
        complaintModel.itemCode = ""
        complaintModel.itemName = ""
        complaintModel.problemDesc = complaintDialog.etDescription.getInputText()
        // The number list is rebuilt from the same source used to fill the spinner, so the
        // selected index lines up as long as openOrders or openInvoices has not changed since the
        // dialog opened.
        val docType = docTypeList[complaintDialog.spDocType.selectedItemPosition]
        var docNo = ""
        when (docType) {
            "Sale Order" -> {
                docNo = getOrderDocNum()[complaintDialog.spDocNum.selectedItemPosition]
            }
            "Invoice" -> {
                docNo = getInvoiceDocNum()[complaintDialog.spDocNum.selectedItemPosition]
            }
            "Others" -> {

            }
        }
        // Removes the "#" that getOrderDocNum and getInvoiceDocNum add for display; for example,
        // "#1045" is sent as "1045". For "Others" the number stays empty.
        docNo = docNo.replace("#", "")
        complaintModel.docNum = docNo
        complaintModel.docType = complaintModel.docNum
        complaintModel.action = "3"
        complaintModel.cntctType = "1"
        complaintModel.status = "-1"
        if (appPreferenceManager.userDBID.isNotEmpty()) {
            complaintModel.DBID = appPreferenceManager.userDBID
        } else {
            // Maps the chosen company entry to its fixed DB code; an entry matching neither branch
            // leaves DBID unset.
            when (companyList[complaintDialog.spCompany.selectedItemPosition]) {
                "Contoso Metals Supply" -> {
                    complaintModel.DBID = "DIST"
                }
                "Contoso Welding" -> {
                    complaintModel.DBID = "ELEC"
                }
            }
        }

        postComplaintModel.serviceObj = complaintModel

        // On result code 1, the message comes from the first entry of docList and the list is
        // reloaded; any other code shows the top-level message. Progress is dismissed in every
        // case.
        complaintsViewModel.postComplaint(postComplaintModel).observe(viewLifecycleOwner, { complaintResult ->
            dismissProgress()
            if (complaintResult != null) {
                when (complaintResult.resultCode) {
                    1 -> {
                        baseActivity.showToast(complaintResult.docList[0].resultMsg)
                        accessComplaints()
                    }
                    else -> {
                        baseActivity.showToast(complaintResult.resultMsg)
                    }
                }
            } else {
                baseActivity.showToast("Unable to register complaint")
            }
        })
    }

    /**
     * Compares by name only, so two natures with the same name but other fields count as the same;
     * it keeps scanning after a match, and the answer is unchanged.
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
     * Shows progress and ends by calling prepareComplaintsList in every case, so the empty-state
     * view updates even on failure. A failed load keeps the previous complaintsList.
     */
    private fun accessComplaints() {
        showProgress()
        complaintsViewModel.accessComplaints(appPreferenceManager.userEmail, "")
            .observe(viewLifecycleOwner, { complaintsListModel ->
                dismissProgress()
                if (complaintsListModel != null) {
                    when (complaintsListModel.getResultCode()) {
                        1 -> {
                            // Replaces the field with the response list, then sorts it newest
                            // first by create date; a list of zero or one item needs no sort.
                            complaintsList = complaintsListModel.getSItems()
                            if (complaintsList.size > 1) {
                                complaintsList.sortByDescending { complaints -> complaints.getCreateDate() }
                            }
                        }
                    }
                }
                prepareComplaintsList()
            })
    }

    private fun attachViewModel() {
        complaintsViewModel = ViewModelProvider(this).get(ComplaintsViewModel::class.java)
    }

    /**
     * The adapter is built once, on the first load; later loads pass the new list to the adapter's
     * notifyDataSetChanged overload. The click handler reads complaintsList at click time, so a
     * position indexes the latest list.
     */
    private fun prepareComplaintsList() {
        if (rvComplaintsList.adapter == null) {
            complaintsListAdapter = ComplaintsListAdapter(baseActivity, complaintsList, object : ComplaintsListAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    val intent = Intent(baseActivity, ComplaintDetailActivity::class.java)
                    intent.putExtra("callId", complaintsList[position].getCallID())
                    // The detail screen returns on request code 201; a RESULT_OK from it reloads
                    // the list in onActivityResult.
                    startActivityForResult(intent, 201)
                }
            })
            rvComplaintsList.adapter = complaintsListAdapter
        } else {
            complaintsListAdapter.notifyDataSetChanged(complaintsList)
        }
        if (complaintsList.isEmpty()) {
            clNoRecords.show()
        } else {
            clNoRecords.hide()
        }
    }

    private fun initView() {
        (baseActivity as HomeActivity).setToolbarTitleWithListener(getString(R.string.complaints), true, false, true, object : OnClickComplaint {
            override fun onClick() {
                // Fetches the first missing data in order: natures, then open orders, then
                // invoices. Each fetch runs with showPopup true, and the chain then ends in
                // showComplaintDialog. The dialog opens here only when all three are loaded.
                when {
                    natureOfComplaints.isEmpty() -> {
                        accessNatureOfComplaint(true)
                    }
                    openOrders.isEmpty() -> {
                        accessOpenOrders(true)
                    }
                    openInvoices.isEmpty() -> {
                        accessWalletHistory(true)
                    }
                    else -> {
                        showComplaintDialog()
                    }
                }
            }
        })
        rvComplaintsList.layoutManager = LinearLayoutManager(baseActivity)
    }

    /**
     * Prefixes each number with "#" for display; registerComplaint strips it again before posting.
     */
    private fun getInvoiceDocNum(): ArrayList<String> {
        val docNums = arrayListOf<String>()
        for (i in 0 until openInvoices.size) {
            docNums.add("#${openInvoices[i].docNum}")
        }
        return docNums
    }

    private fun getOrderDocNum(): ArrayList<String> {
        val docNums = arrayListOf<String>()
        for (i in 0 until openOrders.size) {
            docNums.add("#${openOrders[i].docNum}")
        }
        return docNums
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_complaints, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("requestCode", requestCode.toString())
        Log.e("requestCode", resultCode.toString())
        Log.e("requestCodedata", data.toString())
        // A 201 result with RESULT_OK means the detail screen reported a change, so the list is
        // reloaded.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            accessComplaints()
        }
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns a Uri under "path"; only its path part is kept, since File needs
            // a filesystem path.
            val uri = data?.getParcelableExtra<Uri>("path")!!
            imagePath = uri.toString()
            imagePath = uri.path!!
            // Files over the size limit are compressed in the background; the compressed path then
            // replaces imagePath and its name goes into the dialog. Smaller files are shown as
            // picked.
            if (File(imagePath).getFileSize() > 500) {
                showProgress()
                CompressImage(baseActivity,
                    object : CompressImage.OnCompressedResultListener {
                        override fun compressedImagePath(imagePath: String) {
                            dismissProgress()
                            this@ComplaintsFragment.imagePath = imagePath
                            complaintDialog.tvImage.text = File(imagePath).name
                        }

                    }).execute(imagePath)
            } else complaintDialog.tvImage.text = File(imagePath).name

            Log.e("data1233", uri.toString())
        }
    }

    /**
     * Any failure or non-1 code clears openOrders rather than keeping old entries, and both
     * branches go on to the invoice load, which closes the progress and may open the dialog.
     */
    private fun accessOpenOrders(showPopup: Boolean = false) {
        showProgress()
        complaintsViewModel.accessOpenOrders(appPreferenceManager.userEmail).observe(viewLifecycleOwner, { closedOrderModel ->
            if (closedOrderModel != null && closedOrderModel.resultCode == 1) {
                openOrders = closedOrderModel.documentsList
                accessWalletHistory(showPopup)
            } else {
                openOrders = arrayListOf()
                accessWalletHistory(showPopup)
            }
        })
    }

    /**
     * Runs last in the toolbar chain: a result code other than 1 empties openInvoices, and a null
     * response keeps the old list. Progress is dismissed either way, and the dialog opens whenever
     * showPopup is true.
     */
    private fun accessWalletHistory(showPopup: Boolean = false) {
        showProgress()
        complaintsViewModel.accessCustomerWalletHistory(appPreferenceManager.userEmail).observe(viewLifecycleOwner, { transactionHistoryModel ->
            if (transactionHistoryModel != null) {
                if (transactionHistoryModel.resultCode == 1) {
                    openInvoices = transactionHistoryModel.documentsList
                } else {
                    openInvoices = arrayListOf()
                }
                dismissProgress()
            } else {
                dismissProgress()
            }
            if (showPopup) {
                showComplaintDialog()
            }
        })
    }

    /**
     * Callback that the fragment passes to HomeActivity's toolbar setup; its onClick runs the
     * chain of loads that ends in the complaint dialog.
     */
    interface OnClickComplaint {
        fun onClick()
    }


}
