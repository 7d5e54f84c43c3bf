/*
 * Runs the checkout screen. It loads the user's shipping addresses and then their billing
 * addresses, and shows the shipping addresses as a list the user picks one from. It displays the
 * amount passed in the intent. When the user proceeds, it builds a sales order from the cart items
 * stored in preferences and posts it through the view model, opening the confirmation screen on
 * success. onCreate attaches the view model before the address load uses it, and initView sets the
 * layout manager before any adapter is assigned.
 */
package com.calneno.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.braladex.extension.getPercentageValue
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.adapter.AddAddressAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.model.AddressModel
import com.calneno.model.OrderModel
import com.calneno.model.PostSalesOrderModel
import com.calneno.model.ProductModel
import com.calneno.model.Products
import com.calneno.viewmodel.CheckoutViewModel
import kotlinx.android.synthetic.main.activity_checkout.*


class CheckoutActivity : BaseActivity() {

    lateinit var checkoutViewModel : CheckoutViewModel
    var addressList = ArrayList<AddressModel>()
    var billingAddressList = ArrayList<AddressModel>()
    // An empty id means nothing is selected yet; the proceed button refuses to place an order
    // until a list click fills it.
    var selectedAddressId: String = ""
    lateinit var addAddressAdapter : AddAddressAdapter
    // Address text chosen in the list; it is passed to the adapter to mark the selection and
    // forwarded to the confirmation screen.
    var selectedAddress : String = ""
    var amount = 0.0
    var cartItems = ArrayList<Products>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        // On API 27 and above, the decor view and all its descendants are excluded from autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        attachViewModel()
        initView()
        prepareAddressList()
        prepareClickListener()
        getBundleDetails()
    }

    private fun getBundleDetails() {
        intent.extras?.let {
            // A missing "amount" extra leaves the total at 0.0.
            amount = it.getDouble("amount", 0.0)
        }
        getTotalAmount()
    }

    private fun getTotalAmount() {
        // The cart is read once here, and placeOrder builds its lines from this list, not from
        // preferences at click time.
        cartItems = appPreferenceManager.cartItemList
        tvTotal.text = amount.roundOffWithCurrencySymbol(2)
    }

    private fun attachViewModel() {
        checkoutViewModel = ViewModelProvider(this).get(CheckoutViewModel::class.java)
    }

    private fun prepareCheckoutAddress() {
        // The first call creates the adapter; later calls reuse it and push the current list and
        // selection into it.
        if(rv_add_address.adapter == null) {
            addAddressAdapter = AddAddressAdapter(this, addressList, selectedAddress, object :
                AddAddressAdapter.OnClickListener {
                override fun onClick(
                    items: ArrayList<AddressModel>,
                    position: Int,
                    address: String
                ) {
                    selectedAddress = address
                    // Storing the clicked item's id is what lets the proceed button go on to
                    // placeOrder.
                    selectedAddressId = items[position].AddressId
                    addAddressAdapter.notifyDataSetChanged(items, selectedAddress)
                }
            })
            rv_add_address.adapter = addAddressAdapter
        }
        else {
            addAddressAdapter.notifyDataSetChanged(this.addressList, this.selectedAddress)
        }
    }

    /**
     * Loads the customer's shipping addresses, then the billing addresses
     */
    private fun prepareAddressList() {
        showProgress()
        // Requests type "S" (shipping) addresses. Every branch of the observer, whether success,
        // error or null, goes on to the billing load, so the progress shown here is dismissed only
        // by the billing observer.
        checkoutViewModel.accessCustomerAddress(appPreferenceManager.userEmail, "", "S", "").observe(
            this, Observer { obj ->
                if (obj != null) {
                    if(obj.resultCode == 1) {
                        // Each emission rebuilds the list from scratch rather than appending to
                        // earlier results.
                        addressList = ArrayList()
                        for(i in 0 until obj.LAddresses.size) {
                            // Later entries with an AddressId already in the list are skipped, so
                            // ids A, B, A give A, B.
                            if(!isAddressPresent(obj.LAddresses[i])) {
                                addressList.add(obj.LAddresses[i])
                            }
                        }
                        prepareCheckoutAddress()
                        accessBillAddress()
                    }
                    else {
                        showToast(obj.resultMsg)
                        accessBillAddress()
                    }
                }
                else {
                    accessBillAddress()
                }
            })
    }

    /**
     * Loads the customer's billing addresses
     */
    private fun accessBillAddress() {
        showProgress()
        // Requests type "B" (billing) addresses; a null result is silently ignored.
        checkoutViewModel.accessCustomerAddress(appPreferenceManager.userEmail, "", "B", "").observe(
            this, Observer { obj ->
                dismissProgress()
                if (obj != null) {
                    if(obj.resultCode == 1) {
                        billingAddressList = ArrayList()
                        for(i in 0 until obj.LAddresses.size) {
                            // Duplicate ids within one response are dropped, as for the shipping list.
                            if(billingAddressList.none { it.AddressId == obj.LAddresses[i].AddressId }) {
                                billingAddressList.add(obj.LAddresses[i])
                            }
                        }
                    }
                    else {
                        showToast(obj.resultMsg)
                    }
                }
            })
    }

    // Scans the whole shipping list without stopping early and reports whether any entry shares
    // the given AddressId.
    private fun isAddressPresent(addressModel: AddressModel): Boolean {
        var result = false
        for(i in 0 until addressList.size) {
            if(addressList[i].AddressId == addressModel.AddressId) {
                result = true
            }
        }
        return result
    }

    private fun prepareClickListener() {
        btnProceedToPayment.setOnClickListener {
            if(selectedAddressId.isEmpty()) {
                showToast("Please select address to proceed")
            }
            else {
                placeOrder()
            }
        }
    }

    private fun placeOrder() {
        showProgress()
        val postSalesOrderModel = PostSalesOrderModel()
        postSalesOrderModel.userName = appPreferenceManager.userEmail
        postSalesOrderModel.salesEmp = appPreferenceManager.userEmail

        val orderModel = OrderModel()
        // The order's billing address is the first billing entry when one loaded. Otherwise the
        // selected shipping address is used for billing as well.
        if(billingAddressList.isNotEmpty()) {
            orderModel.billAddress = billingAddressList[0].AddressId
        }
        else {
            orderModel.billAddress = selectedAddressId
        }
        orderModel.customerCode = ""
        orderModel.customerName = appPreferenceManager.userEmail
        // Delivery, document and posting dates all use the same current date.
        orderModel.delDate = commonUtils.currentDate
        orderModel.docDate = commonUtils.currentDate
        orderModel.postingDate = commonUtils.currentDate
        orderModel.shipAddress = selectedAddressId
        orderModel.remarks = etNote.getInputText()

        val lineList = ArrayList<ProductModel>()
        for(i in 0 until cartItems.size) {
            val productModel = ProductModel()

            // For "Chainlink" items, length and height are stored as strings, and quantity is
            // their product passed through roundOffValue; length 10 and height 2 give 20.
            if (!cartItems[i].getAltUOM().isNullOrEmpty() && (cartItems[i].getAltUOM()!! == "Chainlink")) {
                productModel.chnLength = cartItems[i].getChnLength()!!.toString()
                productModel.chnheight = cartItems[i].getChnHeight()!!.toString()
                productModel.quantity = (
                    (productModel.chnLength.toDouble() * productModel.chnheight.toDouble()).roundOffValue().toDouble()
                )
            } else if (!cartItems[i].getAltUOM().isNullOrEmpty() && !cartItems[i].getBWeight1().isNullOrEmpty() && cartItems[i].getBWeight1()
                    .toDouble() != 0.0
            ) {
                productModel.chnheight = "0"
                productModel.chnLength = cartItems[i].getQuantity()!!.toString()

                productModel.quantity = (
                    (cartItems[i].getQuantity()!! * cartItems[i].getBWeight1()
                        .toDouble()).roundOffValue().toDouble()
                )
            } else {
                // Plain items send their cart quantity unchanged with zero chain dimensions.
                productModel.chnheight = "0"
                productModel.chnLength = "0"
                productModel.quantity = cartItems[i].getQuantity()!!
            }

            // The line price comes from getPercentageValue applied to the cart price with the cart
            // item itself.
            productModel.price = cartItems[i].getPrice().getPercentageValue(cartItems[i])
            productModel.DBID = cartItems[i].getDBID()
            productModel.docEntry = ""
            productModel.itemCode = cartItems[i].getItemCode()
            productModel.ItemGroup = cartItems[i].getItemGroup()
            productModel.itemName = cartItems[i].getItemName()
            productModel.slpCode = cartItems[i].getSlpCode()!!
            lineList.add(productModel)
        }
        orderModel.lineLevel = lineList

        postSalesOrderModel.order = orderModel

        checkoutViewModel.placeOrder(postSalesOrderModel).observe(
            this, Observer { obj ->
                dismissProgress()
                if (obj != null) {
                    // Only resultCode 1 opens the confirmation screen. Code 0 shows the server
                    // message, and any other code produces no feedback.
                    if(obj.resultCode == 1) {
                        val confirmationIntent = Intent(this, OrderConfirmationActivity::class.java)
                        confirmationIntent.putExtra("Docs", obj.docList)
                        confirmationIntent.putExtra("Address", selectedAddress)
                        // A negative request code makes this behave like startActivity, so no
                        // result is delivered back to this activity.
                        startActivityForResult(confirmationIntent, -1, null)
                    }
                    else if(obj.resultCode == 0) {
                        showToast(obj.resultMsg)
                    }
                }
            })
    }
    /**
     * Method to initialize all ui elements
     */
    private fun initView() {
        tb_checkout.setNavigationIcon(R.drawable.ic_arrow_white)
        tb_checkout.title = getString(R.string.checkout_title)
        tb_checkout.setNavigationOnClickListener { onBackPressed() }
        // The layout manager must be set here, before prepareCheckoutAddress assigns the adapter.
        rv_add_address.layoutManager = LinearLayoutManager(this)
    }
}
