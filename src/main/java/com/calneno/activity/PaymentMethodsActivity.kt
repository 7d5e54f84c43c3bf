/*
 * Runs the checkout payment screen. onCreate first sets up the view model, toolbar and listeners,
 * then reads the intent extras, and only then fills the price, because prepareView depends on the
 * values that getBundleDetails sets. The radio group keeps paymentMethod current. Place-order is
 * acted on only when the screen was opened from the cart. In that case placeOrder turns the stored
 * cart items into a sales order, posts it through the view model, and either opens the
 * confirmation screen or shows the server's message.
 */
package com.calneno.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.model.OrderModel
import com.calneno.model.PostSalesOrderModel
import com.calneno.model.ProductModel
import com.calneno.model.Products
import com.calneno.model.SalesResult
import com.calneno.model.WalletTransactionHistory
import com.calneno.viewmodel.PaymentMethodsViewModel
import kotlinx.android.synthetic.main.activity_payment_methods.*

class PaymentMethodsActivity : BaseActivity() {
    lateinit var paymentMethodsViewModel: PaymentMethodsViewModel
    var selectedAddressId = ""
    var amount = 0.0
    var note = ""
    var cartItems = ArrayList<Products>()
    // Matches the Cash on Delivery button, which prepareView checks by default.
    var paymentMethod = "cash"
    // If the intent has no extras this stays empty, so the price shows the default amount and the
    // button only toasts.
    var from=""
    lateinit var transaction: WalletTransactionHistory
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_methods)

        // On O_MR1 and later, the window and all its descendants are excluded from autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        /**
         * Initialize view model
         */
        attachViewModel()

        /**
         * Initialize the views
         */

        initView()
        prepareClickListener()

        /**
         * Get bundle details
         */
        getBundleDetails()

        // Must follow getBundleDetails, since it reads from and amount.
        prepareView()

    }


    private fun attachViewModel() {
        paymentMethodsViewModel = ViewModelProvider(this).get(PaymentMethodsViewModel::class.java)
    }

    private fun prepareView() {
        rbCashOnDelivery.isChecked = true
        // On the cart path the amount extra is ignored and the total is recomputed from the saved
        // cart. For example, 2 × 10.5 plus 1 × 4 gives 25.0. A null quantity throws here.
        if(from=="cart") {
            cartItems = appPreferenceManager.cartItemList
            amount = 0.0
            for (index in cartItems.indices)
                amount += cartItems[index].quantity!! * cartItems[index].price

            tvPrice.text = amount.roundOffWithCurrencySymbol()
        }
        else{
            tvPrice.text = amount.roundOffWithCurrencySymbol()
        }
    }

    private fun getBundleDetails() {
        if (intent.extras != null) {
            note = intent.extras!!.getString("note", "")
            selectedAddressId = intent.extras!!.getString("address_id", "")
            // With extras present but no "from" key, the cart path is assumed.
            from = intent.extras!!.getString("from", "cart")
            amount = intent.extras!!.getDouble("amount", 0.0)
            if(from=="account"){
                // transaction is only set on the account path and must not be read on any other.
                // If the extra is missing, the non-null cast throws.
                transaction = intent.extras?.getSerializable("transaction") as WalletTransactionHistory
            }
        }
    }

    private fun prepareClickListener() {
        btnPlaceOrder.setOnClickListener {
            // Only the cart flow submits an order.
            if(from=="cart") {
                placeOrder()
            }
            else{
                 showToast("Under development")
            }
        }

        // A checked id that matches none of the three buttons leaves paymentMethod unchanged.
        rgPaymentType.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == rbCashOnDelivery.id)
                paymentMethod = "cash"
            else if (checkedId == rbCreditCard.id)
                paymentMethod = "credit/debit"
            else if (checkedId == rbNetBanking.id)
                paymentMethod = "net_banking"

        }
    }

    private fun placeOrder() {
        showProgress()
        val paymentObject = PostSalesOrderModel()
        paymentObject.userName = appPreferenceManager.userEmail
        paymentObject.salesEmp = appPreferenceManager.userEmail

        val order = OrderModel()
        order.billAddress = selectedAddressId
        order.customerCode = ""
        order.customerName = appPreferenceManager.userEmail
        order.delDate = commonUtils.getCurrentDate()
        order.docDate = commonUtils.getCurrentDate()
        order.postingDate = commonUtils.getCurrentDate()
        order.shipAddress = selectedAddressId


        val items: ArrayList<ProductModel> = ArrayList()
        for (index in cartItems.indices) {
            val productModel=ProductModel()
            productModel.chnheight= "0"
            // Either field being null or empty selects the plain-quantity branch below.
            if(cartItems[index].altUOM.isNullOrEmpty() || cartItems[index].bWeight1.isNullOrEmpty()){
                productModel.chnLength= "0"
                // Without an alternate unit or its weight, the cart quantity is sent as is and
                // the length is "0".
                productModel.quantity= cartItems[index].quantity!!.toDouble()
            }
            else{
                // With a weight, the raw cart quantity goes into the length and quantity becomes
                // quantity × bWeight1, rounded by roundOffValue. For example, 3 with "2.5" gives
                // 7.5. A non-numeric bWeight1 throws NumberFormatException.
                productModel.chnLength= cartItems[index].quantity!!.toString()
                productModel.quantity= (cartItems[index].quantity!! * cartItems[index].bWeight1.toDouble()).roundOffValue().toDouble()
            }
            productModel.DBID= cartItems[index].dbid
            productModel.docEntry= ""
            productModel.itemCode= cartItems[index].itemCode
            productModel.ItemGroup= cartItems[index].itemGroup
            productModel.itemName= cartItems[index].itemName
            productModel.price= cartItems[index].price
            // A null slpCode throws and aborts the whole order.
            productModel.slpCode= cartItems[index].slpCode!!
            items.add(productModel)
        }
        order.lineLevel = items
        paymentObject.order = order

        // The progress indicator shown at the start is dismissed on every emitted result, before
        // it is checked.
        paymentMethodsViewModel.placeOrder(paymentObject)
            .observe(this@PaymentMethodsActivity, { orderList ->
                dismissProgress()
                if (orderList != null) {
                    if (orderList.resultCode == 1) {
                        // Only the first returned document is validated. An empty docList throws
                        // here.
                        val saleResult = orderList.docList[0]

                        // Both identifiers must be non-empty before the full docList is passed to
                        // the confirmation screen as "Docs".
                        if (saleResult.DBID.length > 0 && saleResult.docEntry.length > 0) {
                            val intent =
                                Intent(this@PaymentMethodsActivity, OrderConfirmationActivity::class.java)
                            intent.putExtra("Docs", orderList.docList)
                            intent.putExtra("Address", selectedAddressId)
                            startActivityForResult(intent, Activity.RESULT_OK)
                        } else {
                            showToast("Server error, please try again later")
                        }

                    } else if (orderList.resultCode == 0) {
                        showToast(orderList.resultMsg)
                    }

                }
            })
    }


    /**
     * Initialize the views
     */
    private fun initView() {
        tb_payment_gateway.setTitle(getString(R.string.payment_title))
        setSupportActionBar(tb_payment_gateway)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        // The toolbar's up arrow behaves like the back button.
        tb_payment_gateway.setNavigationOnClickListener {
            onBackPressed()
        }
    }

}
