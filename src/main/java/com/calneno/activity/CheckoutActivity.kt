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

import java.io.Serializable

class CheckoutActivity : BaseActivity() {

    lateinit var checkoutViewModel : CheckoutViewModel
    var addressList = ArrayList<AddressModel>()
    var billingAddressList = ArrayList<AddressModel>()
    var selectedAddressId: String = ""
    lateinit var addAddressAdapter : AddAddressAdapter
    var selectedAddress : String = ""
    var amount = 0.0
    var cartItems = ArrayList<Products>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        // Autofill is excluded for the whole window on API 27 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        // The view model must be attached before prepareAddressList, which calls it straight away.
        attachViewModel()
        initView()
        prepareAddressList()
        prepareClickListener()
        getBundleDetails()
    }

    private fun getBundleDetails() {
        intent.extras?.let {
            amount = it.getDouble("amount", 0.0)
        }
        // The shown total comes from the "amount" extra (0.0 if absent), not from the cart items
        // loaded here.
        getTotalAmount()
    }

    private fun getTotalAmount() {
        cartItems = getAppPreferenceManager().getCartItems_2()
        tvTotal.text = roundOffWithCurrencySymbol(amount, 2)
    }

    private fun attachViewModel() {
        checkoutViewModel = ViewModelProvider(this).get(CheckoutViewModel::class.java)
    }

    private fun prepareCheckoutAddress() {
        // The adapter is built once; later calls reuse it and pass the current list and selection.
        if(rv_add_address.adapter == null) {
            addAddressAdapter = AddAddressAdapter(this, addressList, selectedAddress, object :
                AddAddressAdapter.OnClickListener {
                override fun onClick(
                    items: ArrayList<AddressModel>,
                    position: Int,
                    address: String
                ) {
                    selectedAddress = address
                    // The id recorded here is what unlocks the proceed button and becomes the ship
                    // address.
                    selectedAddressId = items[position].getAddressId()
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
        // Progress is dismissed only in the billing callback, which runs after every shipping
        // outcome, including null or failure.
        showProgress()
        checkoutViewModel.accessCustomerAddress(getAppPreferenceManager().getUserEmail(), "", "S", "").observe(
            this, Observer { obj ->
                if (obj != null) {
                    if(obj.getResultCode() == 1) {
                        addressList = ArrayList()
                        // Duplicate ids within one response are dropped, because each entry is
                        // checked against the list built so far.
                        for(i in 0 until obj.getLAddresses().size) {
                            if(!isAddressPresent(obj.getLAddresses()[i])) {
                                addressList.add(obj.getLAddresses()[i])
                            }
                        }
                        prepareCheckoutAddress()
                        accessBillAddress()
                    }
                    else {
                        showToast(obj.getResultMsg())
                        accessBillAddress()
                    }
                }
                else {
                    // Billing addresses still load when the shipping response is null, so the
                    // progress indicator is cleared.
                    accessBillAddress()
                }
            })
    }

    /**
     * Loads the customer's billing addresses
     */
    private fun accessBillAddress() {
        showProgress()
        checkoutViewModel.accessCustomerAddress(getAppPreferenceManager().getUserEmail(), "", "B", "").observe(
            this, Observer { obj ->
                dismissProgress()
                if (obj != null) {
                    if(obj.getResultCode() == 1) {
                        billingAddressList = ArrayList()
                        for(i in 0 until obj.getLAddresses().size) {
                            // Each billing entry is checked against the shipping list, so a
                            // billing address whose id matches a loaded shipping address is
                            // skipped.
                            if(!isAddressPresent(obj.getLAddresses()[i])) {
                                billingAddressList.add(obj.getLAddresses()[i])
                            }
                        }
                    }
                    else {
                        showToast(obj.getResultMsg())
                    }
                }
            })
    }

    private fun isAddressPresent(addressModel: AddressModel): Boolean {
        var result = false
        for(i in 0 until addressList.size) {
            if(addressList[i].getAddressId() == addressModel.getAddressId()) {
                result = true
            }
        }
        return result
    }

    private fun prepareClickListener() {
        btnProceedToPayment.setOnClickListener {
            // An order cannot be placed until an address has been tapped.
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
        postSalesOrderModel.setUserName(getAppPreferenceManager().getUserEmail())
        postSalesOrderModel.setSalesEmp(getAppPreferenceManager().getUserEmail())

        val orderModel = OrderModel()
        // The first billing address is sent when any loaded; otherwise the chosen shipping address
        // is also used for billing.
        if(billingAddressList.isNotEmpty()) {
            orderModel.setBillAddress(billingAddressList[0].getAddressId())
        }
        else {
            orderModel.setBillAddress(selectedAddressId)
        }
        orderModel.setCustomerCode("")
        orderModel.setCustomerName(getAppPreferenceManager().getUserEmail())
        // Delivery, document and posting dates are all set to the current date.
        orderModel.setDelDate(getCommonUtils().getCurrentDate())
        orderModel.setDocDate(getCommonUtils().getCurrentDate())
        orderModel.setPostingDate(getCommonUtils().getCurrentDate())
        orderModel.setShipAddress(selectedAddressId)
        orderModel.setRemarks(etNote.getInputText())

        val lineList = ArrayList<ProductModel>()
        for(i in 0 until cartItems.size) {
            val productModel = ProductModel()

            // Only the exact string "Chainlink" selects this branch; its length and height must be
            // non-null or the !! calls throw.
            if (!cartItems[i].getAltUOM().isNullOrEmpty() && (cartItems[i].getAltUOM()!! == "Chainlink")) {
                productModel.setChnLength(cartItems[i].getChnLength()!!.toString())
                productModel.setChnheight(cartItems[i].getChnHeight()!!.toString())
                // Quantity is length times height, rounded by roundOffValue; for example length 10
                // and height 2 give 20.
                productModel.setQuantity(
                    (productModel.getChnLength().toDouble() * productModel.getChnheight().toDouble()).roundOffValue().toDouble()
                )
            } else if (!cartItems[i].getAltUOM().isNullOrEmpty() && cartItems[i].getBWeight1().isNotEmpty() && cartItems[i].getBWeight1()
                    .toDouble() != 0.0
            ) {
                productModel.setChnheight("0")
                productModel.setChnLength(cartItems[i].getQuantity()!!.toString())

                // Quantity becomes cart quantity times BWeight1, for example 4 × 2.5 = 10, while
                // the chain length field carries the raw quantity.
                productModel.setQuantity(
                    (cartItems[i].getQuantity()!! * cartItems[i].getBWeight1()
                        .toDouble()).roundOffValue().toDouble()
                )
            } else {
                productModel.setChnheight("0")
                productModel.setChnLength("0")
                productModel.setQuantity(cartItems[i].getQuantity()!!)
            }

            productModel.setPrice(getPercentageValue(cartItems[i].getPrice(), cartItems[i]))
            productModel.setDBID(cartItems[i].getDBID())
            productModel.setDocEntry("")
            productModel.setItemCode(cartItems[i].getItemCode())
            productModel.setItemGroup(cartItems[i].getItemGroup())
            productModel.setItemName(cartItems[i].getItemName())
            // Slp code must be non-null for every cart item or this throws.
            productModel.setSlpCode(cartItems[i].getSlpCode()!!)
            lineList.add(productModel)
        }
        orderModel.setLineLevel(lineList)

        postSalesOrderModel.setOrder(orderModel)

        checkoutViewModel.placeOrder(postSalesOrderModel).observe(
            this, Observer { obj ->
                dismissProgress()
                if (obj != null) {
                    if(obj.getResultCode() == 1) {
                        val confirmationIntent = Intent(this, OrderConfirmationActivity::class.java)
                        confirmationIntent.putExtra("Docs", obj.getDocList() as Serializable)
                        confirmationIntent.putExtra("Address", selectedAddress)
                        // A negative request code makes this behave like a plain start, so
                        // onActivityResult is never called for it.
                        startActivityForResult(confirmationIntent, -1, null)
                    }
                    else if(obj.getResultCode() == 0) {
                        showToast(obj.getResultMsg())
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
        rv_add_address.layoutManager = LinearLayoutManager(this)
    }
}
