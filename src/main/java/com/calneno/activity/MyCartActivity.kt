/*
 * Displays the shopping cart kept by appPreferenceManager and lets the user change quantities,
 * delete items, open a product's details and go to checkout. prepareCartItems is the single
 * refresh path: it reloads the list from preferences, creates the adapter once or hands it the new
 * list, then recomputes totalAmount and switches between the empty and filled layouts. Every edit
 * writes the changed item back with updateCartItems and then calls prepareCartItems, so the stored
 * cart is the source of truth and the in-memory list is replaced on each edit. Items whose altUOM
 * is "Chainlink" are sized by height and length instead of a plain count.
 */
package com.calneno.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.braladex.extension.getGstValue
import com.braladex.extension.getPercentageValue
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.adapter.CartItemAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.Products
import com.calneno.utils.DecimalDigitsInputFilter
import com.calneno.viewmodel.CartViewModel

import kotlinx.android.synthetic.main.activity_my_cart.*
import kotlinx.android.synthetic.main.dialog_cart_quantity.*
import kotlinx.android.synthetic.main.dialog_chainlink_cart_quantity.*

class MyCartActivity : BaseActivity() {

    // Zeroed and summed again by prepareCartItems whenever the cart has items, and sent as the
    // checkout amount.
    var totalAmount = 0.0

    // Replaced by a fresh list from appPreferenceManager on every refresh, so the adapter
    // callbacks receive the latest list.
    var cartItems: ArrayList<Products> = ArrayList()

    // Built once, on the first refresh; later refreshes pass the new list through
    // notifyDataSetChanged(cartItems).
    lateinit var cartItemAdapter: CartItemAdapter
    lateinit var cartViewModel: CartViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_cart)
        // On API 27 and above, autofill is turned off for the whole view tree, including the
        // quantity dialogs' parent window.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
        }
        // initView must run first, because it sets the layout manager that rvCart needs before
        // prepareCartItems attaches the adapter.
        initView()
        attachViewModel()
        prepareOnClickListener()
        prepareCartItems()
    }

    private fun prepareCartItems() {
        cartItems = appPreferenceManager.cartItemList
        // The adapter is null only on the first call, so the click listener below is created once.
        if (rvCart.adapter == null) {
            cartItemAdapter = CartItemAdapter(
                this@MyCartActivity,
                cartItems,
                object : CartItemAdapter.OnClickListener {
                    override fun onClickProduct(cartItems: ArrayList<Products>, position: Int) {
                        val intent =
                            Intent(this@MyCartActivity, ProductDetailsActivity::class.java)
                        // Request code 201 makes onActivityResult reload the cart when the details
                        // screen returns RESULT_OK.
                        intent.putExtra("product", cartItems[position] as android.os.Parcelable)
                        startActivityForResult(intent, 201)
                    }

                    override fun onClickPlus(cartItems: ArrayList<Products>, position: Int) {
                        // For Chainlink items, plus does not step the count; the size dialog
                        // opens, because the quantity comes from length times height.
                        if (cartItems[position].altUOM?.isNotEmpty() == true && cartItems[position].altUOM == "Chainlink" ) {
                            showChainLinkQuantityDialog(cartItems,position)
                        }else{
                            // quantity!! throws if the stored item has no quantity.
                            cartItems[position].quantity = cartItems[position].quantity!! + 1
                            appPreferenceManager.updateCartItems(cartItems[position])
                            prepareCartItems()
                        }
                    }

                    override fun onClickMinus(cartItems: ArrayList<Products>, position: Int) {
                        if (cartItems[position].altUOM?.isNotEmpty() == true && cartItems[position].altUOM == "Chainlink" ) {
                            showChainLinkQuantityDialog(cartItems,position)
                        }else if (cartItems[position].quantity!! > 1) {
                            cartItems[position].quantity = cartItems[position].quantity!! - 1
                            appPreferenceManager.updateCartItems(cartItems[position])
                            prepareCartItems()
                        }

                    }

                    override fun onClickDelete(cartItems: ArrayList<Products>, position: Int) {
                        // The delete path is the only call that passes false; every other edit
                        // uses the one-argument form.
                        appPreferenceManager.updateCartItems(cartItems[position], false)
                        prepareCartItems()
                    }

                    override fun onClickQuantity(cartItems: ArrayList<Products>, position: Int) {
                        if (cartItems[position].altUOM?.isNotEmpty() == true && cartItems[position].altUOM == "Chainlink" ) {
                            showChainLinkQuantityDialog(cartItems,position)
                        }else{
                            showQuantityDialog(cartItems, position)
                        }

                    }
                })
            rvCart.adapter = cartItemAdapter
        } else {
            cartItemAdapter.notifyDataSetChanged(cartItems)
        }
        if (cartItems.isEmpty()) {
            clNoRecords.show()
            clCartItems.hide()
        } else {
            // Each line adds (d + d.getGstValue(item)) times a multiplier, where d is
            // price.getPercentageValue(item). The multiplier is bWeight1 × quantity when altUOM is
            // set, bWeight1 is a non-zero number and priceDisplay is "Yes". It is the plain
            // quantity when priceDisplay is "Yes" without that weight, and 0 otherwise. For
            // example, d = 100 and a GST part of 18 with bWeight1 2.5 and quantity 4 give 118 × 10
            // = 1180. Without the weight the same item gives 118 × 4 = 472.
            totalAmount = 0.0
            // Unit price after discount plus GST, times the weight-based or plain quantity
            for (i in 0 until cartItems.size) totalAmount +=
               ( ( (cartItems[i].price.getPercentageValue(cartItems[i])) + (cartItems[i].price.getPercentageValue(cartItems[i]).getGstValue(cartItems[i])) )
                        * if (cartItems[i].altUOM?.isNotEmpty() == true && !cartItems[i].bWeight1.isNullOrEmpty() && cartItems[i].bWeight1.toDouble() != 0.0 && cartItems[i].priceDisplay=="Yes") {
                   (cartItems[i].bWeight1.toDouble() * cartItems[i].quantity!!)
               } else {
                   if(cartItems[i].priceDisplay=="Yes") cartItems[i].quantity!! else 0.0
               })
            // The total is shown rounded to two decimals with the currency symbol. totalAmount
            // itself keeps full precision for checkout.
            tvTotal.text = totalAmount.roundOffWithCurrencySymbol(2)
            clNoRecords.hide()
            clCartItems.show()
        }
    }

    // Edits the plain quantity of one item. An empty value or a value of zero or less sets an
    // error and keeps the dialog open. A valid value is saved, the cart is refreshed and the
    // dialog closes.
    private fun showQuantityDialog(cartItems: ArrayList<Products>, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_cart_quantity)
        dialog.etQuantity.setText(cartItems[position].quantity!!.roundOffValue())
        dialog.etQuantity.filters = arrayOf(DecimalDigitsInputFilter(3))
        dialog.btnSave.setOnClickListener {
            when {
                dialog.etQuantity.isEmpty() -> {
                    dialog.etQuantity.error = "Enter quantity"
                }
                dialog.etQuantity.getInputText().toDouble() <= 0 -> {
                    dialog.etQuantity.error = "Enter quantity"
                }
                else -> {
                    cartItems[position].quantity = dialog.etQuantity.getInputText().toDouble()
                    appPreferenceManager.updateCartItems(cartItems[position])
                    prepareCartItems()
                    dialog.dismiss()
                }
            }
        }
        dialog.btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        // This runs after show(), so the dialog's window exists. It stretches the dialog to full
        // width and wraps it to its content's height.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    @SuppressLint("SetTextI18n")
    private fun showChainLinkQuantityDialog(cartItems: ArrayList<Products>, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_chainlink_cart_quantity)
        // Both fields are prefilled from the item. chnHeight!! and chnLength!! throw if either
        // value is missing.
        dialog.etHeight.setText(cartItems[position].chnHeight!!.roundOffValue().toString())
        dialog.etHeight.filters = arrayOf(DecimalDigitsInputFilter(3))
        dialog.etLength.setText(cartItems[position].chnLength!!.roundOffValue().toString())
        dialog.etLength.filters = arrayOf(DecimalDigitsInputFilter(3))
        dialog.btnChainLinkSave.setOnClickListener {
            // The checks run in order, height before length, and only the first failing field gets
            // an error.
            when {
                dialog.etHeight.isEmpty() -> {
                    dialog.etHeight.error = "Enter height to proceed"
                }
                dialog.etHeight.isEmpty().not() && dialog.etHeight.getInputText().toDouble() <= 0 -> {
                    dialog.etHeight.error = "Enter height to proceed"
                }
                dialog.etLength.isEmpty() -> {
                    dialog.etLength.error = "Enter length to proceed"
                }
                dialog.etLength.isEmpty().not() && dialog.etLength.getInputText().toDouble() <= 0 -> {
                    dialog.etLength.error = "Enter length to proceed"
                }
                else -> {
                    cartItems[position].chnLength = dialog.etLength.getInputText().toDouble()
                    cartItems[position].chnHeight = dialog.etHeight.getInputText().toDouble()
                    // The quantity becomes the rounded product of length and height, for example
                    // 12.5 × 2 gives 25. This is why plus and minus cannot change it directly.
                    cartItems[position].quantity = (cartItems[position].chnLength!! * cartItems[position].chnHeight!!).roundOffValue().toDouble()
                    appPreferenceManager.updateCartItems(cartItems[position])
                    prepareCartItems()
                    dialog.dismiss()
                }
            }
        }
        dialog.btnChainLinkCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun prepareOnClickListener() {
        btnCheckout.setOnClickListener {
            val intent = Intent(this@MyCartActivity, CheckoutActivity::class.java)
            intent.putExtra("from", "cart")
            intent.putExtra("amount", totalAmount)
            // With a negative request code, Android delivers no result back, so checkout never
            // triggers a refresh here.
            startActivityForResult(intent, -1)
        }
    }

    private fun initView() {
        // The toolbar's navigation icon behaves like the back button.
        mToolbar.setTitle(R.string.cart)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        rvCart.layoutManager = LinearLayoutManager(this)
    }

    private fun attachViewModel() {
        cartViewModel = ViewModelProvider(this).get(CartViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from product details (201) reloads the cart; other results are
        // ignored.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            prepareCartItems()
        }
    }
}
