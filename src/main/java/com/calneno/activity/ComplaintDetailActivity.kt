/*
 * Shows one complaint fetched by its call id, lets the user post replies while it is open, and
 * lets them mark it resolved with a remark. onCreate sets up the ViewModel, toolbar and reply
 * list, reads callId from the launching intent, then requests the complaint. The fetch observer
 * stores the first returned item in complaint, and prepareView fills the screen from it. The reply
 * and resolve actions build their request from complaint, so they rely on that fetch having
 * finished. After a successful post the complaint is fetched again, which redraws the status,
 * solution and replies.
 */
package com.calneno.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.braladex.extension.showFormattedDate
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.adapter.ComplaintRepliesAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.ComplaintModel
import com.calneno.model.PostComplaintModel
import com.calneno.viewmodel.Complaints
import com.calneno.viewmodel.ComplaintsViewModel

class ComplaintDetailActivity : BaseActivity() {
  /**
   * Stays empty until getBundleDetails reads the "callId" extra, and is then sent as the key of
   * the detail request.
   */
  var callId = ""
  lateinit var complaintsViewModel: ComplaintsViewModel
  /**
   * Set only in the fetch observer; reading it before the first successful result arrives, such as
   * by tapping send early, throws UninitializedPropertyAccessException.
   */
  lateinit var complaint: Complaints
  lateinit var complaintRepliesAdapter: ComplaintRepliesAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_complaint_detail)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // On API 27 and above the whole view tree is excluded from autofill, so the reply and remark
      // fields get no suggestions.
      window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    // The order matters: the ViewModel must exist and callId must be read from the intent before
    // accessComplaintDetails sends the request.
    attachViewModel()
    initView()
    getBundleDetails()
    accessComplaintDetails()
    prepareClickListener()
  }

  private fun prepareClickListener() {
    findViewById<ImageView>(R.id.ivSend).setOnClickListener {
      // An empty reply only marks the field with an error, and nothing is sent.
      if (findViewById<EditText>(R.id.etReply).isEmpty()) {
        findViewById<EditText>(R.id.etReply).error = "Please enter reply"
      } else {
        postReply()
      }
    }
  }

  /** Get complaint details from api */
  private fun accessComplaintDetails() {
    // The progress shown here is dismissed in the observer for every result, but only a result
    // code of 1 with at least one item changes the screen; a null result or any other code gives
    // no message.
    showProgress()
    complaintsViewModel.accessComplaints(
        appPreferenceManager.userEmail,
        callId).observe(this, Observer { result ->
      dismissProgress()
      if (result != null && result.getResultCode() == 1) {
        if (!result.getSItems().isEmpty()) {
          // Only the first returned item is used, even if the server sends several.
          complaint = result.getSItems()[0]
          prepareView()
        } else {
          showToast("Something went wrong")
        }
      }
    })
  }

  /** Set complaint details to view accordingly */
  private fun prepareView() {
    findViewById<TextView>(R.id.tvProblem).text = complaint.getProblemTypeName()
    findViewById<TextView>(R.id.tvComplaintNo).text = "#${complaint.getDocNum()}"
    findViewById<TextView>(R.id.tvComplaintDate).text = complaint.getCreateDate().showFormattedDate()
    findViewById<TextView>(R.id.tvComplaintDesc).text = complaint.getRemark()
    // Shows the server's status text as is, unless it equals "Closed" ignoring case (for example
    // "closed"), in which case it is shown as "Resolved".
    var status = complaint.getCallStatus()
    if (complaint.getCallStatus().equals("Closed", true)) {
      findViewById<RelativeLayout>(R.id.rlReply).hide()
      findViewById<LinearLayout>(R.id.llSolution).show()
      // Only the first solution entry's description is shown for a closed complaint.
      findViewById<TextView>(R.id.tvSolutionDesc).text = complaint.getSolution()[0].description
      findViewById<RelativeLayout>(R.id.rlStatus).setBackgroundResource(R.drawable.button_selector_green)
      findViewById<ImageView>(R.id.ivDropDown).hide()
      findViewById<LinearLayout>(R.id.llSolutionInput).hide()
      status = "Resolved"
    } else {
      findViewById<RelativeLayout>(R.id.rlReply).show()
      findViewById<RelativeLayout>(R.id.rlStatus).setBackgroundResource(R.drawable.button_selector)
      findViewById<LinearLayout>(R.id.llSolution).hide()
      findViewById<ImageView>(R.id.ivDropDown).show()
    }
    findViewById<TextView>(R.id.btnStatus).text = status
    prepareReplies()

    // Toggles the remark input and flips the arrow by 180 degrees while the input is open; taps do
    // nothing once complaint reports a closed status.
    findViewById<RelativeLayout>(R.id.rlStatus).setOnClickListener {
      if (!complaint.getCallStatus().equals("Closed", true)) {
        if (!findViewById<LinearLayout>(R.id.llSolutionInput).isShown) {
          findViewById<LinearLayout>(R.id.llSolutionInput).show()
          findViewById<ImageView>(R.id.ivDropDown).rotation = 180f
        } else {
          findViewById<LinearLayout>(R.id.llSolutionInput).hide()
          findViewById<ImageView>(R.id.ivDropDown).rotation = 0f
        }
      }
    }

    // A remark is required before the resolve request is sent.
    findViewById<Button>(R.id.btnChangeToResolved).setOnClickListener {
      if (findViewById<EditText>(R.id.etSolutionDescription).isEmpty()) {
        findViewById<EditText>(R.id.etSolutionDescription).error = "Please enter remarks"
      } else {
        updateSolution()
      }
    }
  }

  /** Update solution of complaint using api */
  private fun updateSolution() {
    showProgress()
    // Builds the same payload as postReply, but puts the remark in resolvedtype with resovled set
    // to "Yes", leaves problemDesc empty, and always sends docType "0" with no docEntry.
    val postComplaintModel = PostComplaintModel()
    postComplaintModel.userName = appPreferenceManager.userEmail
    postComplaintModel.callID = complaint.getCallID()

    val complaintModel = ComplaintModel()
    complaintModel.customerCode = complaint.getCustomerCode()
    complaintModel.customerName = complaint.getCustomerName()
    complaintModel.subject = complaint.getSubject()
    complaintModel.origin = "1"
    complaintModel.problemtyp = complaint.getProblemTypeCode()
    complaintModel.attFileName = ""
    complaintModel.itemCode = ""
    complaintModel.itemName = ""
    complaintModel.problemDesc = ""
    complaintModel.docNum = complaint.getDocNum()
    complaintModel.docType = "0"
    complaintModel.action = "3"
    complaintModel.cntctType = "1"
    complaintModel.resolvedtype = findViewById<EditText>(R.id.etSolutionDescription).getInputText()
    complaintModel.resovled = "Yes"
    complaintModel.status = "-1"
    complaintModel.DBID = complaint.getDBID()

    postComplaintModel.serviceObj = complaintModel
    complaintsViewModel.postComplaint(postComplaintModel).observe(this,
        Observer { result ->
          if (result != null) {
            // Code 1 sets RESULT_OK so the caller can tell the complaint changed, then reloads it;
            // the progress stays up until the fetch observer dismisses it. Code 0 shows the
            // server's message, and any other code or a null result only dismisses the progress.
            if (result.resultCode == 1) {
              val returnIntent = Intent()
              setResult(Activity.RESULT_OK, returnIntent)
              accessComplaintDetails()
            } else if (result.resultCode == 0) {
              dismissProgress()
              showToast(result.resultMsg)
            } else {
              dismissProgress()
            }
          } else {
            dismissProgress()
          }
        })
  }

  /** get bundle extras */
  private fun getBundleDetails() {
    // The intent must carry extras, because the !! throws otherwise; a missing "callId" key gives
    // "".
    val extras = intent.extras!!
    callId = extras.getString("callId", "")
  }

  /** Set replies of complaint */
  private fun prepareReplies() {
    // A null or empty activity list hides the list and shows the no-replies text; otherwise a new
    // adapter is built on each render.
    if (complaint.getActivitys() != null && !complaint.getActivitys().isEmpty()) {
      complaintRepliesAdapter = ComplaintRepliesAdapter(this, complaint.getActivitys())
      findViewById<RecyclerView>(R.id.rvReplies).adapter = complaintRepliesAdapter
      findViewById<TextView>(R.id.tvNoReplies).hide()
      findViewById<RecyclerView>(R.id.rvReplies).show()
    } else {
      findViewById<TextView>(R.id.tvNoReplies).show()
      findViewById<RecyclerView>(R.id.rvReplies).hide()
    }
  }

  /** Post complaint reply using api */
  private fun postReply() {
    showProgress()
    val postComplaintModel = PostComplaintModel()
    postComplaintModel.userName = appPreferenceManager.userEmail
    postComplaintModel.callID = complaint.getCallID()

    val complaintModel = ComplaintModel()
    complaintModel.customerCode = complaint.getCustomerCode()
    complaintModel.customerName = complaint.getCustomerName()
    complaintModel.subject = complaint.getSubject()
    complaintModel.origin = "1"
    complaintModel.problemtyp = complaint.getProblemTypeCode()
    complaintModel.attFileName = ""
    complaintModel.itemCode = ""
    complaintModel.itemName = ""
    complaintModel.problemDesc = findViewById<EditText>(R.id.etReply).getInputText()
    complaintModel.docNum = complaint.getDocNum()
    // Reuse the document type and entry of the first activity that has a document number
    if (complaint.getActivitys() != null && !complaint.getActivitys().isEmpty()) {
      // For activities whose doc numbers are "" and "12", the loop skips the first and copies
      // docType and docEntry from the second.
      val activitiesLength = complaint.getActivitys().size
      for (i in 0 until activitiesLength) {
        if (complaint.getActivitys()[i].getDocNum().isNotEmpty()) {
          complaintModel.docType = complaint.getActivitys()[i].getDocType()
          complaintModel.docEntry = complaint.getActivitys()[i].getDocEntry()
          break
        }
      }
    }
    // When no activity supplied a non-empty docEntry, docType is forced to "0" so that a type is
    // not sent without an entry.
    if (complaintModel.docEntry.isEmpty()){
      complaintModel.docType = "0"
    }
    complaintModel.action = "3"
    complaintModel.cntctType = "1"
    complaintModel.status = "-1"
    complaintModel.DBID = complaint.getDBID()

    postComplaintModel.serviceObj = complaintModel
    complaintsViewModel.postComplaint(postComplaintModel).observe(this,
        Observer { result ->
          if (result != null) {
            if (result.resultCode == 1) {
              // Clears the input before the reload; the progress stays visible until the fetch
              // observer dismisses it.
              findViewById<EditText>(R.id.etReply).setText("")
              accessComplaintDetails()
            } else if (result.resultCode == 0) {
              dismissProgress()
              showToast(result.resultMsg)
            } else {
              dismissProgress()
            }
          } else {
            dismissProgress()
          }
        })
  }

  /** To initialize view */
  private fun initView() {
    findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.compliant_details)
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    // The toolbar's up arrow acts like the system back action.
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

    // Set once here, so every adapter that prepareReplies attaches later lays out vertically.
    findViewById<RecyclerView>(R.id.rvReplies).layoutManager = LinearLayoutManager(this)
  }

  /** ViewModel to handle data */
  private fun attachViewModel() {
    // ViewModelProvider(this) scopes the ViewModel to this activity, so it survives configuration
    // changes.
    complaintsViewModel = ViewModelProvider(this).get(ComplaintsViewModel::class.java)
  }
}
