/*
 * Shows the outcome of posting a cart. It reads the posted sales documents from the launching
 * intent, keeps those with result code 1 as orders, and removes their item codes from the stored
 * cart. It fetches details for these orders one at a time, then fetches image and price-display
 * data for each line item one at a time, and only after the last one does it fill the summary
 * list, address and notes. Cart items that are still unposted are listed as pending when some or
 * all documents failed. cartProductPos is the shared cursor for the image chain and is reset for
 * each order.
 */
package com.calneno.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.adapter.OrderDetailAdapter
import com.calneno.adapter.OrderSummaryAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.LineLevel
import com.calneno.model.OrderDetailModel
import com.calneno.model.SalesResult
import com.calneno.viewmodel.OrderDetailViewModel
import kotlinx.android.synthetic.main.activity_order_confirmation.*

class OrderConfirmationActivity : BaseActivity() {

    private lateinit var orderDetailViewModel : OrderDetailViewModel
    private lateinit var orderSummaryAdapter: OrderSummaryAdapter
    private lateinit var pendingOrderDetailsAdapter: OrderDetailAdapter
    // docList holds every document passed in under "Docs", while ordersList holds only the
    // successful ones, so comparing their sizes tells whether any document failed.
    var docList : ArrayList<SalesResult> = ArrayList()
    var ordersList : ArrayList<SalesResult> = ArrayList()
    var orderDetails : ArrayList<OrderDetailModel> = ArrayList()
    var selectedAddress : String = ""
    var lineLevel : ArrayList<LineLevel> = ArrayList()
    // Index into the current order's line items for the image requests; getProductImages resets it
    // to 0 and checkNextCartProduct advances it.
    private var cartProductPos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirmation)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        // attachViewModel has to run before the order fetch below uses the view model, and
        // initView sets the layout managers before any adapter is attached.
        attachViewModel()
        initView()
        getBundleDetails()

        // This test relies on getBundleDetails having already filled ordersList; when no document
        // succeeded, only the pending cart items are shown.
        if(ordersList.isNotEmpty())
        {
            tvThankYou.show()
            tvStatus.text = getString(R.string.conform_order_succ)
            llOrderSummary.show()
            accessOrderDetails()
        }
        else
        {
            tvThankYou.hide()
            tvStatus.text = "Your order not posted successfully."
            preparePendingOrderItems()
            llOrderSummary.hide()
        }
    }

    private fun attachViewModel() {
        orderDetailViewModel = ViewModelProvider(this).get(OrderDetailViewModel::class.java)
    }

    private fun getBundleDetails() {
        val bundle = intent.extras
        if(bundle != null) {
            if(bundle.containsKey("Docs"))
            {
                // The address is read only when "Docs" is present; otherwise docList stays empty
                // and selectedAddress stays blank.
                docList = bundle.getSerializable("Docs") as ArrayList<SalesResult>
                selectedAddress = bundle.getString("Address","")
            }
        }

        ordersList = ArrayList()
        // Only the documents posted successfully count as orders.
        // We need to show the confirmation for those orders only
        for (i in docList.indices)
        {
            if(docList[i].resultCode == 1)
                ordersList.add(docList[i])
        }
        // Remove the cart items which is ordered successfully
        val orderedItems = arrayListOf<String>()
        for (i in ordersList.indices)
            // postedData is split on commas, so "A1,B2" adds the codes "A1" and "B2".
            orderedItems.addAll(ordersList[i].postedData.split(","))
        val cartItems = appPreferenceManager.cartItemList
        for (i in cartItems.indices)
            if(orderedItems.contains(cartItems[i].itemCode))
                // Cart items whose codes were posted are dropped, so cartItemList read later holds
                // only what is still pending.
                appPreferenceManager.updateCartItems(cartItems[i], false)

    }

    // Fetches details for ordersList[position] and calls itself with position + 1 from inside the
    // observer, so the requests run one after another. With three orders it fetches 0, 1 and 2 and
    // then calls getProductImages(). A failing result code shows its message and ends the chain.
    private fun accessOrderDetails(position: Int = 0) {
        showProgress()
        orderDetailViewModel.accessOrderDetails(appPreferenceManager.userEmail, ordersList[position].DBID, ordersList[position].docEntry)
            .observe(this, Observer {
                if(it != null) {
                    if(it.resultCode == 1) {
                        for (i in it.lineLevel!!.indices)
                            it.lineLevel!![i].DBID = ordersList[position].DBID    // Assigning the order's DBID to each line item
                        // Position 0 starts a fresh orderDetails list, and later positions append
                        // to it in order, so details from an earlier chain do not pile up.
                        if(position == 0) {
                            orderDetails = ArrayList()
                            orderDetails.add(it)
                            if (position + 1 < ordersList.size)
                                accessOrderDetails(position + 1)
                            else
                                getProductImages()
                        }
                        else {
                            if(position + 1 < ordersList.size) {
                                orderDetails.add(it)
                                accessOrderDetails(position + 1)
                            }
                            else {
                                orderDetails.add(it)
                                getProductImages()
                            }
                        }
                    }
                    else {
                        showToast(it.resultMsg)
                        dismissProgress()
                    }
                }
                else
                {
                    dismissProgress()
                }
            })
    }

    private fun prepareView() {
        orderSummaryAdapter = OrderSummaryAdapter(this, orderDetails,
            "order_confirmation")
        rvOrderProducts.adapter = orderSummaryAdapter
        tvDeliveryAddress.text = selectedAddress
        if(!orderDetails.isNullOrEmpty()) {
            tvNotes.text = orderDetails[0].remarks
        }
        // The sizes differ when some documents failed; for example, 3 documents with 2 successes
        // show the pending list beside the summary.
        if(docList.size != ordersList.size)
        {
            preparePendingOrderItems()
        }
        else
        {
            llPendingOrders.hide()
        }

    }

    // Walks orderDetails by orderPos. Once orderPos passes the last order, it hides the progress
    // indicator and calls prepareView, and this is the only place that calls prepareView.
    private fun getProductImages(orderPos : Int = 0) {
        cartProductPos = 0
        if(orderDetails.size > orderPos) {
            val lineItems = orderDetails[orderPos].lineLevel
            if(lineItems != null) {
                accessOrderImages(orderPos, lineItems)
            }
        } else {
            dismissProgress()
            prepareView()
        }
    }

    // The adapter gets the cart list as it stands now, after getBundleDetails removed the posted
    // items, so only unposted items appear; tapping an image does nothing here.
    private fun preparePendingOrderItems() {
        llPendingOrders.show()
        pendingOrderDetailsAdapter = OrderDetailAdapter(ArrayList(), this, appPreferenceManager.cartItemList,
            object : OrderDetailAdapter.OnItemClickListener {
                override fun onClickImage(itemCode: String) {
                }
            }, "pending_order")
        rvPendingOrderProducts.adapter = pendingOrderDetailsAdapter
    }

    // Requests product data for the line item at cartProductPos, using the DBID that
    // accessOrderDetails copied onto that item from its order.
    private fun accessOrderImages(orderPos : Int, items : ArrayList<LineLevel>) {
        showProgress()
        orderDetailViewModel.accessProductImages(
            appPreferenceManager.userEmail,
            items[cartProductPos].DBID,
            items[cartProductPos].itemCode!!
        ).observe(this, Observer {
            if(it!=null) {
                // Only the first entry of a successful, non-empty result is used; every other
                // outcome still moves the chain forward with an empty URL.
                if(it.resultCode == 1 && it.itemsList.isNotEmpty()) {
                    checkNextCartProduct(orderPos, it.itemsList[0].imageUrl ?: "", items, it.itemsList[0].priceDisplay)
                }
                else
                    checkNextCartProduct(orderPos,"", items)
            } else {
                checkNextCartProduct(orderPos, "", items)
            }
        })
    }

    // Stores the loaded image for the current line item, then moves on to the next line item or order
    private fun checkNextCartProduct(orderPos : Int, imageUrl : String, items: ArrayList<LineLevel>, priceDisplay : String = "Yes") {
        // An empty URL keeps whatever image the line item already had, but PriceDisplay is always
        // overwritten and falls back to "Yes".
        if(imageUrl.isNotEmpty()) {
            items[cartProductPos].imageUrl = imageUrl
        }
        items[cartProductPos].PriceDisplay = priceDisplay
        cartProductPos++
        if(cartProductPos < items.size) {
            accessOrderImages(orderPos, items)
        }
        else
        {
            // After the last line item it moves to the next order; for example, order 0 with 2
            // items loads images for items 0 and 1, then calls getProductImages(1).
            getProductImages(orderPos + 1)
        }
    }

    private fun initView() {
        tb_conform_page.title = getString(R.string.conform_order_title)
        tb_conform_page.setNavigationOnClickListener {
            onBackPressed()
        }
        rvOrderProducts.layoutManager = LinearLayoutManager(this)
        rvPendingOrderProducts.layoutManager = LinearLayoutManager(this)

        rvOrderProducts.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rvPendingOrderProducts.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

    }

    // Clearing the task makes back open a fresh home screen instead of returning to the screens
    // that led here.
    override fun onBackPressed() {
        finish()
        startActivity(Intent(this, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }
}
