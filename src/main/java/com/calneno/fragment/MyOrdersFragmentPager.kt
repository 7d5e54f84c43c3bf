/*
 * Shows a list of orders sorted newest first. Tapping an order opens its detail screen. A reorder
 * tap first loads the order's lines, then fetches each line's product one at a time and adds it to
 * the cart. Orders arrive in the arguments set by newInstance or later through updateOrders, and
 * both paths end in getCustomerNames, which hands the list to the adapter. The reorder chain
 * shares cartProductPos and orderProducts across asynchronous callbacks. When the detail screen
 * returns RESULT_OK, a refresh is posted on the activity-scoped MyOrdersViewModel.
 */
package com.calneno.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.adapter.MyOrdersAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.ClosedOrders
import com.calneno.model.LineLevel
import com.calneno.model.Products
import com.calneno.viewmodel.MyOrdersViewModel
import com.calneno.viewmodel.OrderDetailViewModel

import kotlinx.android.synthetic.main.fragment_my_orders_pager.*

import java.text.SimpleDateFormat
import java.util.Locale

class MyOrdersFragmentPager : BaseFragment() {
    private lateinit var myOrdersViewModel: MyOrdersViewModel
    private lateinit var orderDetailViewModel: OrderDetailViewModel
    private lateinit var myOrdersAdapter: MyOrdersAdapter
    /**
     * Replaced as a whole, from the arguments or by updateOrders, and read whenever the list is
     * rebuilt.
     */
    var orders: ArrayList<ClosedOrders> = ArrayList()
    /**
     * Passed to the adapter and forwarded to the detail screen as the "from" extra.
     */
    var from = ""
    private var customers: ArrayList<String> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_my_orders_pager, container, false)

    /**
     * Needs the view to exist, because getCustomerNames reaches rvOrders and clNoRecords through
     * synthetic view lookups.
     */
    fun updateOrders(orders: ArrayList<ClosedOrders>) {
        this.orders = orders
        getCustomerNames()
    }

    /**
     * The layout manager is set before any list is shown. The arguments are read on every view
     * creation, so they overwrite an orders list given earlier through updateOrders.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachViewModel()
        initView()
        getBundleDetails()
        getCustomerNames()
    }

    private fun attachViewModel() {
        // Both view models are scoped to the host activity, so other fragments of that activity
        // share the same instances.
        myOrdersViewModel = ViewModelProvider(baseActivity)[MyOrdersViewModel::class.java]
        orderDetailViewModel = ViewModelProvider(baseActivity)[OrderDetailViewModel::class.java]
    }

    private fun getBundleDetails() {
        val bundle = arguments
        if (bundle != null) {
            orders = bundle.getSerializable("orders") as ArrayList<ClosedOrders>
            from = bundle.getString("from", "")
        }
    }

    private fun prepareOrdersList(tempOrders: ArrayList<ClosedOrders>) {
        val list = ArrayList<ClosedOrders>()
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        // Sorts by docDate parsed as dd-MM-yyyy, latest first, so an order dated a day later sits
        // above the other.
        list.addAll(tempOrders.sortedByDescending { dateFormat.parse(it.docDate).time })
        // The adapter is built only once. Later lists go through the adapter's
        // notifyDataSetChanged(list) overload.
        if (rvOrders.adapter == null) {
            myOrdersAdapter = MyOrdersAdapter(baseActivity, list, from, object : MyOrdersAdapter.OnClickListener {
                override fun onClick(orders: ArrayList<ClosedOrders>, position: Int) {
                    // Uses the first invoice's tripStatus. It falls back to "Invoiced & Shipped"
                    // when there is no invoice or that status is null or empty.
                    val clickedTripStatus = if (orders[position].invList.isNullOrEmpty()
                            || orders[position].invList?.get(0)?.tripStatus.isNullOrEmpty()
                    ) "Invoiced & Shipped"
                    else orders[position].invList?.get(0)?.tripStatus!!
                    // Sends an empty string when the order has no first invoice.
                    val invoiceNo = orders[position].invList?.getOrNull(0)?.InvoiceNo ?: ""
                    val intent = Intent(baseActivity, OrderDetailsActivity::class.java)
                    intent.apply {
                        putExtra("DocEntry", orders[position].docEntry)
                        putExtra("DBID", orders[position].DBID)
                        putExtra("TripStatus", orders[position].tripStatus)
                        putExtra("ClosedTripStatus", clickedTripStatus)
                        putExtra("from", from)
                        putExtra("DocNumber", invoiceNo)
                    }
                    // Request code 201 is the one onActivityResult checks.
                    startActivityForResult(intent, 201)
                }

                override fun onClickReOrder(orders: ArrayList<ClosedOrders>, position: Int) {
                    //here we are handling order database id..
                    val clickedOrder = orders[position]
                    val orderDBID = clickedOrder.DBID
                    val docEntry = orders[position].docEntry
                    accessOrder(orderDBID, docEntry)
                    println("Clicked Order DBID: $orderDBID, ItemCode: $docEntry")
                }
            })
            rvOrders.adapter = myOrdersAdapter
        } else {
            myOrdersAdapter.notifyDataSetChanged(list)
        }
    }


    /**
     * Index of the order line whose product is being fetched. It is reset to 0 on each successful
     * order lookup.
     */
    var cartProductPos = 0
    /**
     * Products collected during a reorder. A new list is started only when the first line's fetch
     * succeeds.
     */
    var orderProducts = ArrayList<Products>()

    /**
     * Shows progress and observes the lookup on the activity's lifecycle. Every outcome other than
     * a non-empty line list ends with dismissProgress.
     */
    private fun accessOrder(dBID: String, docEntry: String) {
        showProgress()
        orderDetailViewModel.accessOrderDetails(appPreferenceManager.userEmail, dBID, docEntry)
            .observe(baseActivity) {
                if (it != null) {
                    // A resultCode of 1 counts as success. Any other code shows the returned
                    // message as a toast.
                    if (it.resultCode == 1) {
                        cartProductPos = 0
                        val lineLevelArray = it.lineLevel
                        if (!lineLevelArray.isNullOrEmpty()) {
                            accessOrderImagesNew(lineLevelArray, dBID)
                        } else dismissProgress()
                    } else {
                        baseActivity.showToast(it.resultMsg)
                        dismissProgress()
                    }
                } else dismissProgress()

            }
    }

    // Fetches the product of each order line in turn and adds it to the cart
    private fun accessOrderImagesNew(lineLevel: ArrayList<LineLevel>, dbid: String) {
        // Each callback, whether it succeeds or fails, ends in checkNextCartProduct, so the lines
        // are requested strictly one after another.
        showProgress()
        orderDetailViewModel.accessProductImages(
            appPreferenceManager.userEmail,
            dbid, lineLevel[cartProductPos].itemCode!!
        ).observe(baseActivity) {
            if (it != null) {
                if (it.resultCode == 1) {
                    if (cartProductPos == 0) {
                        orderProducts = ArrayList()
                    }
                    // Only the first returned item is used. It is added to the cart, and the cart
                    // badge is then updated, which requires the host to be a HomeActivity.
                    orderProducts.add(it.itemsList[0])
                    baseActivity.addToCart(it.itemsList[0])
                    (baseActivity as HomeActivity).setCount(
                        baseActivity,
                        appPreferenceManager.cartCount
                    )
                    checkNextCartProduct(it.itemsList[0].imageUrl, lineLevel, dbid)
                } else {
                    // A failed or null response stores an empty image URL for this line, and the
                    // chain still moves on.
                    checkNextCartProduct("", lineLevel, dbid)
                }
            } else {
                checkNextCartProduct("", lineLevel, dbid)
            }
        }
    }

    private fun checkNextCartProduct(
        url: String,
        lineLevel: ArrayList<LineLevel>,
        dbid: String
    ) {
        // Records the URL on the current line, then advances. With three lines, positions 0, 1 and
        // 2 are fetched; cartProductPos then reaches 3, which is not below 3, so progress is
        // dismissed.
        lineLevel[cartProductPos].imageUrl = url
        cartProductPos++
        if (cartProductPos < lineLevel.size) {
            accessOrderImagesNew(lineLevel, dbid)
        } else {
            dismissProgress()
        }
    }

    private fun getCustomerNames() {
        // The adapter gets the list even when it is empty, so a refresh that empties it (the last
        // open order cancelled) leaves no stale rows; an empty list also shows the no-records view.
        prepareDropDown()
        if (orders.isEmpty()) {
            clNoRecords.show()
        } else {
            clNoRecords.hide()
        }
    }

    private fun prepareDropDown() {
        prepareOrdersList(orders)
    }

    private fun initView() {
        rvOrders.layoutManager = LinearLayoutManager(baseActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the detail screen triggers a refresh. postValue sends the current
        // time as the value and can be called from any thread.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                myOrdersViewModel.refreshOrdersObserver.postValue(
                    System.currentTimeMillis().toString()
                )
            }
        }
    }

    companion object {
        /**
         * Puts the list as a Serializable and the origin string into the arguments, under the keys
         * that getBundleDetails reads back.
         */
        fun newInstance(allOrders: ArrayList<ClosedOrders>, from: String): MyOrdersFragmentPager {
            return MyOrdersFragmentPager().apply {
                arguments = Bundle().apply {
                    putSerializable("orders", allOrders)
                    putString("from", from)
                }
            }
        }
    }
}
