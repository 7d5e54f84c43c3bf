/*
 * Shows an account statement for a chosen date range and lets the user preview it as a PDF or open
 * the documents listed in it. On view creation both dates are set to today, the history list is
 * wired up, and the filter dialog opens at once. Submitting the dialog copies the edited dates
 * into the API date fields and asks the view model for the statement, whose result fills the
 * header, balances and document list and is kept for the toolbar's download action. Dates exist in
 * three forms: Calendar objects that drive the pickers, "yyyy-MM-dd" strings sent to the API, and
 * "dd/MM/yyyy" text shown in the dialog. Tapping a history row fetches that document's URL and
 * opens it in a viewer.
 */
package com.calneno.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.archit.calendardaterangepicker.customviews.CalendarListener
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView
import com.braladex.extension.getMonthsDiff
import com.braladex.extension.roundOffAmountToDisplay
import com.braladex.extension.showToast
import com.braladex.extension.getFormattedAddress
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.activity.PdfPreviewActivity
import com.calneno.activity.PdfViewActivity
import com.calneno.adapter.AccountStatementHistoryAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.WalletStatementModel
import com.calneno.viewmodel.AccountStatementViewModel
import kotlinx.android.synthetic.main.fragment_account_statement.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class AccountStatementFragment : BaseFragment() {

    private lateinit var accountStatementViewModel: AccountStatementViewModel
    private lateinit var accountStatementHistoryAdapter: AccountStatementHistoryAdapter
    private lateinit var statementFilterDialog: Dialog
    /**
     * fromDate and toDate hold the range being edited in the dialog, in API format; apiFromDate
     * and apiToDate change only on a successful submit, so closing the dialog keeps the last
     * requested range.
     */
    var fromDate = ""
    var toDate = ""
    /**
     * Taken from preferences in initView, overwritten by the company spinner on submit, and set to
     * "ELEC" when empty before a statement request; it is also sent with every document URL
     * request.
     */
    var dbId = ""
    private var apiFromDate = ""
    var apiToDate = ""
    /**
     * Every date string in this class is parsed and formatted with these two formats; the fixed
     * locale keeps the output independent of the device locale.
     */
    var apiDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    var displayDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
    /**
     * startCalendar begins at the current time; endCalendar stays null until the To picker or a
     * submit creates it, which is why each use checks it for null first.
     */
    var startCalendar = Calendar.getInstance()
    var endCalendar: Calendar? = null
    var companyList:ArrayList<String> = arrayListOf()
    private val STORAGE_PERMISSION_CODE = 101
    /**
     * Last statement with resultCode 1; while set, the download action previews it instead of
     * fetching again.
     */
    var walletStatementModel: WalletStatementModel? = null
    /**
     * Becomes true once a To date has been picked; until then changing the From date skips the
     * one-year range check.
     */
    var isEndDateSet = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_statement, container, false)
    }

    /**
     * Order matters: initView must fill fromDate and toDate before the simulated FAB click parses
     * them in showFilterDialog, and the view model must exist before any request is made.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        attachViewModel()
        prepareStatement()
        fabFilter.performClick()
    }

    /**
     * Content stays hidden and the hint shown until a statement arrives; both the edited and the
     * requested range start as today to today.
     */
    private fun initView() {
        setToolbar(false)
        hide(llContent)
        show(tvHint)

        dbId = appPreferenceManager.userDBID

        fromDate = apiDateFormat.format(Calendar.getInstance().time)
        toDate = apiDateFormat.format(Calendar.getInstance().time)
        apiFromDate = fromDate
        apiToDate = toDate

        fabFilter.setOnClickListener { showFilterDialog() }
        // Scrolling down (scrollY growing) hides the filter button; scrolling up or any other
        // change shows it again.
        nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > oldScrollY) {
                fabFilter.hide()
            }else{
                fabFilter.show()
            }
        })
    }

    /**
     * showDownload is passed as true only from prepareView, when the statement has at least one
     * document.
     */
    private fun setToolbar(showDownload: Boolean) {
        (baseActivity as HomeActivity).setStatementToolbarTitleWithListener(
            getString(R.string.menu_account_statement), showDownload, object : OnClickStatement {
                override fun onClick() {
                    requestStoragePermissionsAndProcess()
                }
            }
        )
    }

    /**
     * On Android R and later this callback takes no action.
     */
    private val storageActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (SDK_INT < Build.VERSION_CODES.R) {
            if (result.resultCode == Activity.RESULT_CANCELED) {
                processDownload()
            } else {
                baseActivity.showToast("Please accept read/write external storage permission")
            }
        }
    }

    /**
     * Callback handed to HomeActivity so its toolbar download button can start the permission
     * check and download here.
     */
    interface OnClickStatement {
        fun onClick()
    }

    private fun requestStoragePermissionsAndProcess() {
        if (checkStoragePermissions()) {
            processDownload()
        } else {
            requestForStoragePermissions()
        }
    }

    /**
     * From Android R onward no runtime check is made and this returns true; below R both read and
     * write storage permissions must be granted.
     */
    private fun checkStoragePermissions(): Boolean {
        return if (SDK_INT >= Build.VERSION_CODES.R) {
            true
        } else {
            val write = ContextCompat.checkSelfPermission(
                baseActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val read = ContextCompat.checkSelfPermission(
                baseActivity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Only reached below Android R, because on R and later checkStoragePermissions returns true
     * and callers never get here.
     */
    private fun requestForStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                STORAGE_PERMISSION_CODE
            )
        }
    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as it comes first in the
     * requested array; if only write is granted, processDownload rechecks both and requests again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            STORAGE_PERMISSION_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    processDownload()
                } else {
                    baseActivity.showToast("Please accept read/write external storage permission")
                }
            }
        }
    }

    /**
     * With a stored statement this opens the preview with the model as the "detail" extra; without
     * one it only fetches the statement, so the user has to tap download again once it is loaded.
     */
    private fun processDownload() {
        if (checkStoragePermissions()) {
            if (walletStatementModel != null) {
                val intent = Intent(baseActivity, PdfPreviewActivity::class.java)
                intent.putExtra("detail", walletStatementModel)
                startActivity(intent)
            } else {
                accessAccountStatement()
            }
        } else {
            requestForStoragePermissions()
        }
    }

    /**
     * A new dialog is built on every call. The company row is hidden when a DBID is stored in
     * preferences; otherwise the spinner gets two entries and the second is preselected when dbId
     * is "DIST".
     */
    private fun showFilterDialog() {
        statementFilterDialog = Dialog(baseActivity)
        statementFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        statementFilterDialog.setContentView(R.layout.dialog_account_statement_filter)
        if (appPreferenceManager.userDBID.isNotEmpty()) {
            hide(statementFilterDialog.findViewById<View>(R.id.llCompany) as LinearLayout)
        } else {
            companyList = arrayListOf()
            companyList.add("Contoso Welding")
            companyList.add("Contoso Metals")
            val adapter = ArrayAdapter(baseActivity, R.layout.item_spinner, companyList)
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            statementFilterDialog.findViewById<Spinner>(R.id.spCompany).adapter = adapter
            show(statementFilterDialog.findViewById<View>(R.id.llCompany) as LinearLayout)
            if (dbId.isNotEmpty()) {
                if (dbId == "DIST") {
                    statementFilterDialog.findViewById<Spinner>(R.id.spCompany).setSelection(1)
                }
            }
        }
        // fromDate and toDate are always written with apiDateFormat, so parsing them here turns
        // "yyyy-MM-dd" text into "dd/MM/yyyy" for display.
        statementFilterDialog.findViewById<EditText>(R.id.etFromDate).setText(
            displayDateFormat.format(
                apiDateFormat.parse(
                    fromDate
                )
            )
        )
        statementFilterDialog.findViewById<EditText>(R.id.etToDate).setText(
            displayDateFormat.format(
                apiDateFormat.parse(
                    toDate
                )
            )
        )

        // The From field opens the picker with its default isFrom = true; the To field passes
        // false.
        statementFilterDialog.findViewById<EditText>(R.id.etFromDate)
            .setOnClickListener { showDatePickerDialog() }
        statementFilterDialog.findViewById<EditText>(R.id.etToDate)
            .setOnClickListener { showDatePickerDialog(false) }
        statementFilterDialog.findViewById<ImageView>(R.id.ivCancel)
            .setOnClickListener { statementFilterDialog.dismiss() }
        // The spinner choice maps to "ELEC" for the first entry and "DIST" for the second, and
        // only while the company row is shown. A missing endCalendar is set to now so both
        // calendars exist for the range check.
        statementFilterDialog.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            if (statementFilterDialog.findViewById<LinearLayout>(R.id.llCompany).isShown) {
                when (companyList[statementFilterDialog.findViewById<Spinner>(R.id.spCompany).selectedItemPosition]) {
                    "Contoso Welding" -> dbId = "ELEC"
                    "Contoso Metals" -> dbId = "DIST"
                }
            }
            if (endCalendar == null) {
                endCalendar = Calendar.getInstance()
            }
            val monthsDiff = startCalendar.getMonthsDiff(endCalendar)
            // A month difference above 12 shows a toast and keeps the dialog open with nothing
            // requested; otherwise the dialog closes and the edited dates become the requested
            // range.
            if (monthsDiff > 12) {
                baseActivity.showToast(
                    "From date and To date should be within one year"
                )
            } else {
                statementFilterDialog.dismiss()
                apiFromDate = fromDate
                apiToDate = toDate
                accessAccountStatement()
            }
        }
        statementFilterDialog.show()
    }

    /**
     * The From picker opens on startCalendar; the To picker opens on endCalendar, which is created
     * as now if it is still null.
     */
    private fun showDatePickerDialog(isFrom: Boolean = true) {
        var calYear = startCalendar.get(Calendar.YEAR)
        var calMonth = startCalendar.get(Calendar.MONTH)
        var calDay = startCalendar.get(Calendar.DAY_OF_MONTH)
        if (isFrom.not()) {
            if (endCalendar == null)
                endCalendar = Calendar.getInstance()
            calYear = endCalendar!!.get(Calendar.YEAR)
            calMonth = endCalendar!!.get(Calendar.MONTH)
            calDay = endCalendar!!.get(Calendar.DAY_OF_MONTH)
        }

        val datePickerDialog = DatePickerDialog(
            baseActivity,
            { _, year, month, dayOfMonth ->

                // Copies, so that a refused date leaves the kept dates as shown.
                var calendarStart = startCalendar.clone() as Calendar
                // Null only when picking a From date before any To calendar exists; in that case
                // isEndDateSet is still false and the range check below is skipped.
                var calendarEnd = endCalendar?.clone() as Calendar?

                if (isFrom) {
                    calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    calendarStart.set(Calendar.MONTH, month)
                    calendarStart.set(Calendar.YEAR, year)
                } else {
                    // Set before the check so that even the first To pick is tested against the
                    // one-year limit.
                    isEndDateSet = true
                    calendarEnd?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    calendarEnd?.set(Calendar.MONTH, month)
                    calendarEnd?.set(Calendar.YEAR, year)
                }

                // A rejected pick returns before the copies are stored, so the calendars, strings
                // and dialog fields keep their previous values.
                if (isEndDateSet) {
                    val monthsDiff = calendarStart.getMonthsDiff(calendarEnd)
                    if (monthsDiff > 12) {
                        baseActivity.showToast(
                            "From date and To date should be within one year"
                        )
                        return@DatePickerDialog
                    }
                }

                // An accepted pick replaces the stored calendar with the edited copy and rewrites
                // the matching field in display format.
                if (isFrom) {
                    startCalendar = calendarStart
                    fromDate = apiDateFormat.format(startCalendar.time)
                    statementFilterDialog.findViewById<EditText>(R.id.etFromDate).setText(
                        displayDateFormat.format(
                            apiDateFormat.parse(
                                fromDate
                            )!!
                        )
                    )
                } else {
                    isEndDateSet = true
                    endCalendar = calendarEnd
                    toDate = apiDateFormat.format(endCalendar!!.time)
                    statementFilterDialog.findViewById<EditText>(R.id.etToDate).setText(
                        displayDateFormat.format(
                            apiDateFormat.parse(
                                toDate
                            )!!
                        )
                    )
                }

            }, calYear,
            calMonth,
            calDay
        )

        // The From picker cannot go past the chosen To date, or past today when no To date exists;
        // the To picker cannot go past today.
        if (isFrom) {
            if (endCalendar != null) {
                datePickerDialog.datePicker.maxDate = endCalendar!!.timeInMillis
            } else {
                datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
            }
        } else {
            datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        }
        datePickerDialog.show()
    }

    /**
     * Range-picker alternative to the two single-date pickers. It starts from the current fromDate
     * and toDate, writes both on selection, and puts "from - to" into the From field. A parse
     * failure prints the stack trace and shows no dialog.
     */
    private fun showPicker() {
        try {
            var startCalendar = Calendar.getInstance()
            startCalendar.time = apiDateFormat.parse(fromDate)

            var endCalendar = Calendar.getInstance()
            endCalendar.time = apiDateFormat.parse(toDate)

            val dateDialog = Dialog(baseActivity)
            dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dateDialog.setContentView(R.layout.dialog_date_range_picker)
            val dateRangeCalendarView = dateDialog.findViewById<View>(R.id.dateRangePicker) as
                    DateRangeCalendarView
            // Preselects the current range so the picker opens on it.
            dateRangeCalendarView.setSelectedDateRange(startCalendar, endCalendar)
            var drawable = ContextCompat.getDrawable(baseActivity, R.drawable.ic_left_white_padding)
            dateRangeCalendarView.setNavLeftImage(drawable!!)
            drawable = ContextCompat.getDrawable(baseActivity, R.drawable.ic_right_white_padding)
            dateRangeCalendarView.setNavRightImage(drawable!!)
            dateRangeCalendarView.setCalendarListener(object : CalendarListener {
                override fun onFirstDateSelected(startDate: Calendar) {
                }

                override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
                    try {
                        fromDate = apiDateFormat.format(startDate.time)
                        toDate = apiDateFormat.format(endDate.time)
                        dateDialog.dismiss()
                        statementFilterDialog.findViewById<EditText>(R.id.etFromDate)
                            .setText(
                                displayDateFormat.format(
                                    apiDateFormat.parse(
                                        fromDate
                                    )
                                ) +
                                        " - " +
                                        displayDateFormat.format(apiDateFormat.parse(toDate))
                            )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
            dateDialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A tap on a history row passes its document type and entry to processPdfDownload.
     */
    private fun prepareStatement() {
        rvStatementHistory.layoutManager = LinearLayoutManager(baseActivity)
        accountStatementHistoryAdapter =
            AccountStatementHistoryAdapter(baseActivity, object : AccountStatementHistoryAdapter.OnClickListener {
                override fun onClick(documentType: String, docEntry: String) {
                    processPdfDownload(documentType, docEntry)
                    Log.e("DOCUMENT_TYPE--", documentType+"--"+docEntry)
                }
            })
        rvStatementHistory.adapter = accountStatementHistoryAdapter
    }

    /**
     * Scoped to the activity, so the same view model instance is returned to any fragment of that
     * activity and outlives this fragment's view.
     */
    private fun attachViewModel() {
        accountStatementViewModel =
            ViewModelProvider(baseActivity).get(AccountStatementViewModel::class.java)
    }

    /**
     * The observer uses the activity as its lifecycle owner, so it stays registered for the
     * activity's lifetime, not the fragment view's.
     */
    private fun processPdfDownload(documentType: String, docEntry: String) {
        showProgress()
        accountStatementViewModel.accessAccountStatementUrl(
            getString(R.string.documents_url),
            documentType,
            docEntry,
            dbId
        )?.observe(
            baseActivity
        ) { pdfResponseModel ->
            pdfResponseModel?.let {
                // resultCode 1 leads to opening the attachment URL; any other code shows
                // resultMsg, and a null response only hides the progress.
                if (pdfResponseModel.resultCode == 1) {
                    Log.e("DOCUMENT_URL--", pdfResponseModel.attachmentURL)
                    dismissProgress()
                    loadPdfFromUrl(pdfResponseModel.attachmentURL)
                } else {
                    dismissProgress()
                    baseActivity.showToast(pdfResponseModel.resultMsg)
                }
            } ?: run {
                dismissProgress()
            }
        }
    }

    /**
     * A null URL does nothing. The negative request code means the viewer's result is not
     * delivered back to the activity.
     */
    private fun loadPdfFromUrl(pdfUrl: String?) {

        pdfUrl?.let {
            val filename = extractFilename(it)
            val intent = Intent(baseActivity, PdfViewActivity::class.java).apply {
                putExtra("url", pdfUrl)
                putExtra("title", filename)
            }
            baseActivity.startActivityForResult(intent, -1, null)
        }
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.pdf" gives "c.pdf"; with no slash
     * lastIndexOf gives -1, so the start is 0 and the whole string is returned.
     */
    fun extractFilename(url: String): String {
        val filenameStartIndex = url.lastIndexOf('/') + 1
        return url.substring(filenameStartIndex)
    }

    /**
     * Sends the requested range (apiFromDate, apiToDate), not the dialog's edited dates; the
     * observer is tied to the fragment's view lifecycle.
     */
    private fun accessAccountStatement() {
        showProgress()
        val emailId = appPreferenceManager.userEmail
        if (dbId.isEmpty()) {
            dbId = "ELEC"
        }
        accountStatementViewModel.accessAccountStatement(emailId, dbId, apiFromDate, apiToDate)
            .observe(
                viewLifecycleOwner
            ) { walletStatementModel ->
                hide(tvHint)
                // On resultCode 1 the model is kept for download, and prepareView dismisses the
                // progress; otherwise resultMsg is shown and the progress dismissed here.
                walletStatementModel?.let {
                    if (walletStatementModel.resultCode == 1) {
                        this.walletStatementModel = walletStatementModel
                        prepareView(walletStatementModel)
                    } else {
                        baseActivity.showToast(it.resultMsg)
                        dismissProgress()
                    }
                } ?: run {
                    dismissProgress()
                }
            }
    }

    /**
     * Reads the first entry of CompanyAddress, CustomerAddress and openingBalance. An empty list
     * or a null Title, FromDate or ToDate throws, and the catch then hides the progress, leaving
     * the view partly filled.
     */
    private fun prepareView(walletStatementModel: WalletStatementModel) {
        try {
            show(llContent)
            tvCompanyName.text = walletStatementModel.CompanyAddress[0].companyName
            val companyAddress = walletStatementModel.CompanyAddress[0]
            // Laid out as "block," then "city - ZipCode" then "state, country" on three lines.
            tvCompanyAddress.text =
                companyAddress.block + ",\n" +
                        companyAddress.city + " - " + companyAddress.ZipCode + "\n" +
                        companyAddress.state + ", " + companyAddress.country
            tvCompanyPhone.text =
                "Ph: " + companyAddress.Phone +
                        "\nFax: " + companyAddress.Fax +
                        "\nWeb: " + companyAddress.Web
            tvTitle.text = walletStatementModel.Title!!
            tvDate.text = "From: " + walletStatementModel.FromDate!! + " To: " + walletStatementModel.ToDate!!
            val customerAddress = walletStatementModel.CustomerAddress[0]
            tvCustomerAddress.text = customerAddress.getFormattedAddress()
            tvCustomerPhone.text = walletStatementModel.CustomerAddress[0].Phone
            tvOpeningBalance.text =
                walletStatementModel.openingBalance[0].OPBal.roundOffAmountToDisplay(2) + " " + walletStatementModel.openingBalance[0].BalanceType

            // Rows are replaced on every load, including when the list is empty.
            accountStatementHistoryAdapter.setData(walletStatementModel.DocumentList)

            // The closing balance is the RunningBalance of the last document. With no documents it
            // equals the opening balance, and the statement rows, closing balance row and download
            // action are hidden.
            if (walletStatementModel.DocumentList.isNotEmpty()) {
                show(llClosingBalance)
                show(llStatement)
                setToolbar(true)
                tvClosingBalance.text =
                    walletStatementModel.DocumentList[walletStatementModel.DocumentList.size - 1].RunningBalance.roundOffAmountToDisplay(2) + " " + walletStatementModel.DocumentList[walletStatementModel.DocumentList.size - 1].BalanceType
            } else {
                tvClosingBalance.text =
                    walletStatementModel.openingBalance[0].OPBal.roundOffAmountToDisplay(2) + " " + walletStatementModel.openingBalance[0].BalanceType
                hide(llStatement)
                setToolbar(false)
                hide(llClosingBalance)
            }

            dismissProgress()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            dismissProgress()
        }
    }
}
