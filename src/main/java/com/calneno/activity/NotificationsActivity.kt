/*
 * Shows the signed-in user's notifications in a list, opens one in a dialog, and sends read and
 * delete states back through NotificationsViewModel. onCreate binds the view model and views,
 * reads an optional docentry extra, and then loads the list. Each load or status change ends in
 * prepareNotifications, which sorts the list, binds or refreshes the adapter, stores the count and
 * may open the entry that matches docEntry. Tapping a row opens the dialog and marks the entry
 * read, the other click path parses its XML payload to open a category or product screen, and
 * swiping removes the row and sends a delete. The notifications field is the one list shared by
 * the adapter callbacks, the swipe handler and the status updates.
 */
package com.calneno.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.getNotificationCount
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.adapter.NotificationsAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.CategoriesModel
import com.calneno.model.NotificationsModel
import com.calneno.model.ReadNotification
import com.calneno.model.ReadNotificationModel
import com.calneno.utils.SwipeToDeleteCallback
import com.calneno.viewmodel.NotificationsViewModel
import org.json.JSONException
import org.json.JSONObject
import org.json.XML

class NotificationsActivity : BaseActivity() {
    /**
     * List behind the adapter. Each load response replaces it, and the click listeners read this
     * field at click time, so they always index the current list.
     */
    var notifications: ArrayList<NotificationsModel> = ArrayList()
    lateinit var notificationsAdapter: NotificationsAdapter
    lateinit var notificationsViewModel: NotificationsViewModel
    /**
     * Entry to open as soon as the list is shown. It is cleared after first use, so later calls to
     * prepareNotifications do not open it again.
     */
    var docEntry = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        // The view model must be attached before accessNotifications uses the lateinit field, and
        // the layout manager must be set before prepareNotifications attaches an adapter.
        attachViewModel()
        initView()
        // Reads the extra before loading, so docEntry is already set when the load observer calls
        // prepareNotifications.
        getBundleDetails()
        accessNotifications()
        // The screens that open this one refresh their bell on RESULT_OK.
        setResult(RESULT_OK)
    }

    private fun getBundleDetails() {
        if (intent.extras != null) {
            val bundle: Bundle = intent.extras!!

            if (bundle.containsKey("docentry")) {
                // With the empty default, docEntry stays empty when the extra holds null, so no
                // entry is opened.
                docEntry = bundle.getString("docentry", "")
            }
        }
    }

    private fun accessNotifications() {
        showProgress()
        // The user's email is sent with three empty arguments. The observer decides between the
        // list and the empty-state layout.
        notificationsViewModel.accessNotifications(appPreferenceManager.userEmail, "", "", "").observe(this,
            { accessNotificationsResponse ->
                try {
                    if (accessNotificationsResponse != null) {
                        notifications = accessNotificationsResponse
                        if (notifications.isNotEmpty() && notifications.size > 0) {
                            findViewById<LinearLayout>(R.id.llEmptyNotifications).hide()

                            try {
                                // A response with a single entry whose DBID is null is shown as
                                // the empty state, not as a row.
                                if (notifications.size == 1) {
                                    if (notifications.get(0).DBID == null) {
                                        findViewById<LinearLayout>(R.id.llEmptyNotifications).show()
                                    } else {
                                        findViewById<LinearLayout>(R.id.llEmptyNotifications).hide()
                                        prepareNotifications()
                                    }
                                } else {
                                    prepareNotifications()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e("notification_exception", "Received")
                                findViewById<LinearLayout>(R.id.llEmptyNotifications).show()
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.llEmptyNotifications).show()
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.llEmptyNotifications).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissProgress()
                    findViewById<LinearLayout>(R.id.llEmptyNotifications).show()
                }

                // The spinner is dismissed on every path, including after the catch above has
                // already dismissed it.
                try {
                    dismissProgress()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            })
    }

    internal fun prepareNotifications() {
        try {
            val count = notifications.size
            if (count > 1) {
                // Sorts by the viewStatus string, so with values such as "N" and "Y" the entries
                // not yet read come first. Null statuses sort ahead of both. Re-sorting after a
                // read moves that entry below the unread ones.
                notifications.sortBy { notificationsModel ->
                    notificationsModel.viewStatus
                }
            }

            // Only the first call builds the adapter and attaches swipe handling once. Later calls
            // pass the current list to the adapter's notifyDataSetChanged overload.
            if (findViewById<RecyclerView>(R.id.rvNotifications).adapter == null) {
                notificationsAdapter = NotificationsAdapter(this, notifications, object: NotificationsAdapter.OnClickListener{
                    override fun onClick(position: Int) {
                        showNotification(notifications[position], position)
                    }

                    override fun onClickNoMore(position: Int) {
                        val xmlData = notifications[position].value!!
                        val dbid = notifications[position].DBID
                        var xmlDecoded = xmlData.replace(Regex(pattern = """\\u([0-9a-fA-F]+)"""), replacement = "&#x$1;")

                        println("XMLData: $xmlDecoded")
                        //1. Create JSONObject from XML document
                        var jsonObject: JSONObject? = null
                        try {
                            // A payload that is not valid XML leaves jsonObject null. The lookups
                            // below then return empty strings, so nothing opens.
                            jsonObject = XML.toJSONObject(xmlDecoded)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        var itemCode = ""

                        //2. Read the element
                        try {
                            // org.json turns numeric element text into a number, so an all-digit
                            // ItemCode comes back as a number and is read in the fallback below.
                            itemCode = jsonObject!!.get("ItemCode") as String
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            // optString gives "" for a missing key, so ItemCode alone decides
                            // whether the product screen opens.
                            itemCode = jsonObject?.optString("ItemCode") ?: ""
                        }

                        val categoryId = jsonObject?.optString("CategoryId") ?: ""
                        // A CategoryId takes priority over an ItemCode. When neither is present,
                        // the click does nothing.
                        if (categoryId.isNotEmpty()) {
                            val categoriesModel = CategoriesModel(categoryId, categoryId, dbid, "")

                            // Open the products of this category
                            val intent = Intent(this@NotificationsActivity, ProductSubCategoryNewActivity::class.java)
                            intent.putExtra("category", categoriesModel)
                            // A negative request code makes this behave like startActivity, so no
                            // result comes back here.
                            startActivityForResult(intent, -1, null)
                        } else {
                            if (itemCode.isNotEmpty()) {
                                Log.e("data_received", "2")
                                val intent = Intent(this@NotificationsActivity, ProductDetailsActivity::class.java)
                                intent.putExtra("itemCode", itemCode)
                                intent.putExtra("dbid", dbid)
                                startActivityForResult(intent, -1, null)
                            }
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.rvNotifications).adapter = notificationsAdapter

                enableSwipeToDelete()

            } else {
                notificationsAdapter.notifyDataSetChanged(notifications)
            }

            if (notifications.isEmpty()) {
                findViewById<LinearLayout>(R.id.llEmptyNotifications).show()
            } else {
                findViewById<LinearLayout>(R.id.llEmptyNotifications).hide()
            }

            // Stores the value that getNotificationCount derives from the list as it now stands,
            // after every load, read or removal.
            appPreferenceManager.notificationCount = notifications.getNotificationCount()

            if (docEntry.isNotEmpty() && docEntry.length > 0) {
                val count = notifications.size
                for (i in 0 until count) {
                    // Opens the first entry whose docEntry matches and stops, so duplicates after
                    // it are skipped.
                    if (notifications.get(i).docEntry.equals(docEntry)) {
                        docEntry = ""
                        showNotification(notifications[i], i)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotification(notificationsModel: NotificationsModel, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_notification)

        // Notifications carrying XML data show their Message element
        val xmlData = notificationsModel.value
        // Only values that contain an ItemCode element are parsed. Any other value is shown as
        // plain text.
        if (xmlData!!.contains("<ItemCode>")) {
            var xmlDecoded = xmlData.replace(Regex(pattern = """\\u([0-9a-fA-F]+)"""), replacement = "&#x$1;")

            println("XMLData: $xmlDecoded")
            //1. Create JSONObject from XML document
            var jsonObject: JSONObject? = null
            try {
                jsonObject = XML.toJSONObject(xmlDecoded)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            //2. Read the element; a value that fails to parse is shown as it came, as in the list
            dialog.findViewById<TextView>(R.id.tvNotification).text = jsonObject?.getString("Message") ?: xmlData
        } else {
            dialog.findViewById<TextView>(R.id.tvNotification).text = notificationsModel.value
        }

        dialog.findViewById<Button>(R.id.btnClose).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        // Makes the dialog full width, with its height fitting the content.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Mark as read
        if (notificationsModel.viewStatus != "Y") {
            updateNotification(notificationsModel, position)
        }
    }

    private fun enableSwipeToDelete() {
        val swipeToDeleteCallback: SwipeToDeleteCallback = object : SwipeToDeleteCallback(this@NotificationsActivity) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                try {
                    val position = viewHolder.adapterPosition
                    // The row is removed locally before the server call. The list is redrawn at
                    // once and does not wait for the response.
                    val notificationsModel = notifications.get(position)
                    notifications.removeAt(position)
                    prepareNotifications()
                    // Sends the entry's current read status with DeleteStatus "Y". The success
                    // branch of updateNotification changes nothing locally for this case, so a
                    // failed delete only shows the server message.
                    updateNotification(notificationsModel, position, notificationsModel.viewStatus!!, "Y")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        val itemTouchhelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchhelper.attachToRecyclerView(findViewById(R.id.rvNotifications))
    }

    /**
     * The defaults mark an entry read and not deleted. The swipe handler overrides both values to
     * request a delete.
     */
    internal fun updateNotification(notificationsModel: NotificationsModel, position: Int, readStatus: String = "Y", deleteStatus: String = "N") {
        val readNotification = ReadNotification(username = appPreferenceManager.userEmail,
            dbid = notificationsModel.DBID, docentry = notificationsModel.docEntry, refid = notificationsModel.refID,
            templatename = notificationsModel.templateName, ReadStatus = readStatus,
            DeleteStatus = deleteStatus)

        val readNotificationsModel = ReadNotificationModel(
            sms = readNotification,
        )

        notificationsViewModel.readNotification(readNotificationsModel).observe(this,
            { readNotificationResponse ->
                if (readNotificationResponse != null) {
                    try {
                        // A resultCode of 1 counts as success. Any other code shows resultMsg, and
                        // a null response is ignored.
                        if (readNotificationResponse.resultCode == 1) {
                            // Only a plain read changes local state. It sets viewStatus at the
                            // given position and rebuilds the list, so that entry re-sorts and the
                            // count is stored again.
                            if (readStatus == "Y" && deleteStatus == "N") {
                                notifications.get(position).viewStatus = "Y"
                                prepareNotifications()
                            }
                        } else {
                            showToast(readNotificationResponse.resultMsg)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.menu_notification)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Navigation goes through onBackPressed, so the RESULT_OK set in onCreate reaches the
        // caller.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rvNotifications).layoutManager = LinearLayoutManager(this)
    }

    fun attachViewModel() {
        notificationsViewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)
    }
}
