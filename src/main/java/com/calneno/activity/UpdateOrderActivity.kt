/*
 * Lets the user edit the lines of an existing order and send the changed order back through
 * OrderDetailViewModel. onCreate reads the order from the intent extras, sets up the toolbar and
 * list, and builds the cart adapter. Every adapter callback and dialog save changes a Products
 * object in place and then calls prepareCartItems, which refreshes the list and recomputes the
 * displayed total. Checkout turns the cart into an UpdateOrderModel and watches the result. On
 * success it returns RESULT_OK to the caller and finishes.
 */
package com.calneno.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.braladex.extension.getGstValue
import com.braladex.extension.getPercentageValue
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.adapter.CartItemAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.Products
import com.calneno.model.UpdateOrder
import com.calneno.model.UpdateOrderItems
import com.calneno.model.UpdateOrderModel
import com.calneno.utils.DecimalDigitsInputFilter
import com.calneno.viewmodel.OrderDetailViewModel
import kotlinx.android.synthetic.main.activity_update_order.*

class UpdateOrderActivity : BaseActivity() {

    // Created on the first prepareCartItems call and reused afterwards through
    // notifyDataSetChanged(cartItems), so it is set before any callback can fire.
    lateinit var cartItemAdapter: CartItemAdapter
    // The lines shown on screen and sent on checkout; they start empty and are replaced by the
    // "products" extra.
    var cartItems = ArrayList<Products>()
    // shipAddress, docEntry and tripStatus go unchanged into the UpdateOrder header; each falls
    // back to an empty string when its extra is absent.
    var shipAddress = ""
    var docEntry = ""
    // Set only when the cart is non-empty; an empty cart leaves the earlier value in place.
    var totalAmount = 0.0
    var tripStatus = ""
    lateinit var orderDetailViewModel: OrderDetailViewModel

    // Extras must be read before prepareCartItems so the adapter is built with the received list,
    // and initView must set the layout manager before that adapter is attached.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_order)
        // On API 27 and above, autofill is turned off for the whole window, including every dialog
        // field under the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        attachViewModel()
        getBundleDetails()
        initView()
        attachViewModel()
        prepareOnClickListener()
        prepareCartItems()
    }

    // Gets the OrderDetailViewModel scoped to this activity; repeat calls return the same
    // instance.
    private fun attachViewModel() {
        orderDetailViewModel = ViewModelProvider(this).get(OrderDetailViewModel::class.java)
    }

    private fun getBundleDetails() {
        val bundle = intent.extras
        if (bundle != null) {
            // When extras exist, the "products" entry must be present, because the cast to
            // ArrayList does not accept null.
            cartItems = bundle.getParcelableArrayList<Products>("products") as ArrayList<Products>
            shipAddress = bundle.getString("ShipAddress","")
            docEntry = bundle.getString("DocEntry","")
            tripStatus = bundle.getString("TripStatus", "")
        }
    }

    // Serves both as the first build and as the refresh after every quantity, dimension or delete
    // change.
    private fun prepareCartItems() {
        val adapter = rvCart.adapter
        // The adapter is null only on the first call; later calls push the same list into the
        // existing adapter.
        if (adapter == null) {
            cartItemAdapter = CartItemAdapter(
                this, cartItems,
                object : CartItemAdapter.OnClickListener {
                    override fun onClickProduct(cartItems: ArrayList<Products>, position: Int) {
                        val intent = Intent(
                            this@UpdateOrderActivity,
                            ProductDetailsActivity::class.java
                        )
                        // Passed as a Parcelable extra, so Products must implement Parcelable.
                        intent.putExtra("product", cartItems[position] as android.os.Parcelable)
                        startActivity(intent)
                    }

                    override fun onClickPlus(cartItems: ArrayList<Products>, position: Int) {
                        // Chainlink lines get their quantity from height times length, so plus
                        // opens the dimensions dialog instead of adding one.
                        if (cartItems[position].altUOM.isNullOrEmpty().not() && cartItems[position].altUOM.equals("Chainlink")){
                            showChainLinkQuantityDialog(cartItems, position)
                        }else {
                            cartItems[position].quantity = cartItems[position].quantity!! + 1
                            prepareCartItems()
                        }
                    }

                    override fun onClickMinus(cartItems: ArrayList<Products>, position: Int) {
                        if (cartItems[position].altUOM.isNullOrEmpty().not() && cartItems[position].altUOM.equals("Chainlink")){
                            showChainLinkQuantityDialog(cartItems, position)
                        }else {
                            // Minus only acts above 1, so a quantity of 1 stays at 1. A fractional
                            // 1.5 still drops to 0.5, because 1.5 > 1.
                            if (cartItems[position].quantity!! > 1) {
                                cartItems[position].quantity = cartItems[position].quantity!! - 1
                                prepareCartItems()
                            }
                        }
                    }

                    override fun onClickDelete(cartItems: ArrayList<Products>, position: Int) {
                        // This path never removes the last line; an order keeps at least one item.
                        if (cartItems.size != 1) {
                            cartItems.removeAt(position)
                            // Points the field at the list the adapter just changed, so the totals
                            // and checkout use the same list.
                            this@UpdateOrderActivity.cartItems = cartItems
                            prepareCartItems()
                        }else{
                            this@UpdateOrderActivity.showToast("You can't remove all items for order")
                        }

                    }

                    override fun onClickQuantity(cartItems: ArrayList<Products>, position: Int) {
                        if (cartItems[position].altUOM.isNullOrEmpty().not() && cartItems[position].altUOM.equals("Chainlink")) {
                            showChainLinkQuantityDialog(cartItems, position)
                        }else{
                            showQuantityDialog(cartItems, position)
                        }

                    }
                })
            rvCart.adapter = cartItemAdapter
        } else
            cartItemAdapter.notifyDataSetChanged(cartItems)
        // With the delete guard in place, this branch is reached only when the received list is
        // already empty.
        if (cartItems.isEmpty()) {
            show(clNoRecords)
            hide(clCartItems)
        } else {
            // Each line adds unit × gstValue × (quantity, or quantity × bWeight1 for weighted
            // lines). Here gstValue is the getPercentageValue amount plus getGstValue of that
            // amount. A line adds 0 unless priceDisplay is "Yes". Example: bWeight1 "2.5",
            // quantity 4 and gstValue 10 give 100.
            var total = 0.0
            for (i in 0 until cartItems.size) {
                val amount = cartItems[i].price!!.getPercentageValue(cartItems[i])
                val gstValue = amount + cartItems[i].price!!.getPercentageValue(cartItems[i]).getGstValue(
                    cartItems[i]
                )
                // The weighted branch only needs a non-empty altUOM and a nonzero bWeight1, so a
                // Chainlink line with a weight is also multiplied by it.
                total += if (cartItems[i].altUOM.isNullOrEmpty().not() && cartItems[i].bWeight1.isNullOrEmpty().not() && cartItems[i].bWeight1?.toDouble()!=0.0){
                    if (cartItems[i].priceDisplay == "Yes") cartItems[i].bWeight1?.toDouble()!!*cartItems[i].quantity!! * gstValue else 0.0
                }else{
                    if (cartItems[i].priceDisplay == "Yes") cartItems[i].quantity!!.toDouble() * gstValue else 0.0
                }
            }
            totalAmount = total
            tvTotal.text = totalAmount.roundOffWithCurrencySymbol(2)
            hide(clNoRecords)
            show(clCartItems)
        }
    }

    // Opens a dialog with the current quantity filled in and filtered by DecimalDigitsInputFilter;
    // Cancel discards any edit.
    private fun showQuantityDialog(cartItems: ArrayList<Products>, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_cart_quantity)
        dialog.findViewById<EditText>(R.id.etQuantity).setText(cartItems[position].quantity!!.roundOffValue())
        dialog.findViewById<EditText>(R.id.etQuantity).filters = arrayOf(
            DecimalDigitsInputFilter(
                3
            )
        )
        dialog.findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Empty input and values at or below zero both show the same error and keep the dialog
            // open.
            if (dialog.findViewById<EditText>(R.id.etQuantity).isEmpty()) {
                dialog.findViewById<EditText>(R.id.etQuantity).error = "Enter quantity"
            } else if (dialog.findViewById<EditText>(R.id.etQuantity)
                    .getInputText().toDouble() <= 0
            ) {
                dialog.findViewById<EditText>(R.id.etQuantity).error = "Enter quantity"
            } else {
                // The list is refreshed before dismissal so the new quantity and total show at
                // once.
                cartItems[position].quantity =
                    dialog.findViewById<EditText>(R.id.etQuantity).getInputText().toDouble()
                prepareCartItems()
                dialog.dismiss()
            }
        }
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    // Edits the height and length of a Chainlink line. Saving stores both and sets quantity to
    // their product, passed through roundOffValue and parsed back. Example: length 2.5 and height
    // 4 give quantity 10.
    private fun showChainLinkQuantityDialog(cartItems: ArrayList<Products>, p: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_chainlink_cart_quantity)

        // Needs non-null chnHeight and chnLength on every Chainlink line, because both are
        // unwrapped with !!.
        dialog.findViewById<EditText>(R.id.etHeight).setText(cartItems[p].chnHeight!!.roundOffValue())
        dialog.findViewById<EditText>(R.id.etHeight).filters = arrayOf(
            DecimalDigitsInputFilter(
                3
            )
        )
        dialog.findViewById<EditText>(R.id.etLength).setText(cartItems[p].chnLength!!.roundOffValue())
        dialog.findViewById<EditText>(R.id.etLength).filters = arrayOf(
            DecimalDigitsInputFilter(
                3
            )
        )
        dialog.findViewById<Button>(R.id.btnChainLinkSave).setOnClickListener {
            // Height and length must be above zero, as the plain quantity must.
            if (dialog.findViewById<EditText>(R.id.etHeight).isEmpty().not() && dialog.findViewById<EditText>(R.id.etHeight).getInputText().toDouble() > 0
                &&  dialog.findViewById<EditText>(R.id.etLength).isEmpty().not() && dialog.findViewById<EditText>(R.id.etLength).getInputText().toDouble() > 0) {

                cartItems[p].chnLength = dialog.findViewById<EditText>(R.id.etLength).getInputText().toDouble()
                cartItems[p].chnHeight = dialog.findViewById<EditText>(R.id.etHeight).getInputText().toDouble()

                cartItems[p].quantity = (cartItems[p].chnLength!! * cartItems[p].chnHeight!!)
                    .roundOffValue().toDouble()
                prepareCartItems()
                dialog.dismiss()
            } else if (dialog.findViewById<EditText>(R.id.etHeight).isEmpty() ||dialog.findViewById<EditText>(R.id.etHeight).getInputText().toDouble() <= 0) {
                dialog.findViewById<EditText>(R.id.etHeight).error = "Enter height to proceed"
            }else if (dialog.findViewById<EditText>(R.id.etLength).isEmpty() ||dialog.findViewById<EditText>(R.id.etLength).getInputText().toDouble() <= 0) {
                dialog.findViewById<EditText>(R.id.etLength).error = "Enter length to proceed"
            }
        }
        dialog.findViewById<Button>(R.id.btnChainLinkCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    // Checkout has no cart check of its own; it relies on the delete guard to keep at least one
    // line.
    private fun prepareOnClickListener() {
        btnCheckout.setOnClickListener {
            updateOrder()
        }
    }

    /**
     * Method for update order API
     */
    private fun updateOrder() {
        try {
            showProgress()
            // The user email fills both salesEmp and userName, and the posting date is taken from
            // commonUtils at the moment of the call.
            val model = UpdateOrderModel()

            model.salesEmp = appPreferenceManager.userEmail
            model.userName = appPreferenceManager.userEmail
            val order = UpdateOrder()
            order.docEntry = docEntry
            order.postingDate = commonUtils.currentDate
            order.shipAddress = shipAddress
            order.tripStatus = tripStatus
            val list = ArrayList<UpdateOrderItems>()
            // Each cart line becomes one UpdateOrderItems. lineNum and slpCode are unwrapped with
            // !!, so every line must carry them.
            for (i in 0 until cartItems.size) {
                val items = UpdateOrderItems()
                items.lineNum = cartItems[i].lineNum!!
                items.dbid = cartItems[i].dbid
                // Line docEntry is left empty; the order is identified by the header's docEntry.
                items.docEntry = ""
                items.itemCode = cartItems[i].itemCode
                items.itemGroup = cartItems[i].itemGroup
                items.itemName = cartItems[i].itemName
                // Sends the getPercentageValue price without the getGstValue part that the
                // on-screen total includes.
                items.price = cartItems[i].price!!.getPercentageValue(cartItems[i])
                // Chainlink lines send their dimensions as strings, with quantity equal to their
                // product. Weighted lines send the cart quantity in chnLength, "0" as height, and
                // quantity times bWeight1 (3 × "1.5" gives 4.5). All other lines send zeros and
                // the raw quantity.
                if (cartItems[i].altUOM.isNullOrEmpty().not() && cartItems[i].altUOM.equals("Chainlink")) {
                    items.chnLength = cartItems[i].chnLength.toString()
                    items.chnheight = cartItems[i].chnHeight.toString()
                    items.quantity = (items.chnLength.toDouble() * items.chnheight.toDouble())
                        .roundOffValue().toDouble()
                }else if (cartItems[i].altUOM.isNullOrEmpty().not() && cartItems[i].bWeight1.isNullOrEmpty().not() && cartItems[i].bWeight1?.toDouble()!=0.0){
                    items.chnheight = "0"
                    items.chnLength = cartItems[i].quantity!!.toString()
                    items.quantity = (cartItems[i].quantity?.toDouble()!! * cartItems[i].bWeight1?.toDouble()!!)
                        .roundOffValue().toDouble()
                }else {
                    items.chnheight = "0"
                    items.chnLength = "0"
                    items.quantity = cartItems[i].quantity!!
                }
                items.slpCode = cartItems[i].slpCode!!
                items.taxCode = cartItems[i].taxCode
                list.add(items)
            }
            order.lineLevel = list
            model.order = order
            // Observed with this activity as lifecycle owner; every emission dismisses the
            // progress indicator, even a null one.
            orderDetailViewModel.updateOrder(model).observe(this) { data ->
                dismissProgress()
                try {
                    data?.let {
                        // Success needs a top-level resultCode of 1 and a non-empty docList whose
                        // first entry also has resultCode 1. Only then is that entry's message
                        // shown and the screen closed. Anything else shows the top-level resultMsg
                        // and stays open.
                        if (it.resultCode == 1 && it.docList.isNotEmpty() && it.docList[0].resultCode == 1) {
                            showToast(
                                it.docList[0].resultMsg
                            )
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        } else {
                            showToast(it.resultMsg)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismissProgress()
        }
    }

    /**
     * initialize view
     */
    private fun initView() {
        mToolbar.setTitle(R.string.update_order)
        setSupportActionBar(mToolbar)
        // The toolbar's navigation icon behaves like the system back action.
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        rvCart.layoutManager = LinearLayoutManager(this)
    }

    // Handles no request codes of its own; results are only passed on to the superclass.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
