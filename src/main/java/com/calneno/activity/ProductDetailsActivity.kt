/*
 * Shows one product's details, price breakdown, quantity entry and offers, and adds the product to
 * the cart. Intent extras supply either a full product or an item code and dbid. prepareImages
 * then fetches the server copy, replaces products, reruns prepareView and prepareClickListener,
 * and finally calls callOffersAPI to fill the horizontal offers list. quantity, length and height
 * mirror the input fields and feed updateAltUnit, which recomputes subtotal, GST and total on
 * every change. The toolbar menu carries cart and notification badges, which can only be drawn
 * once the menu has been created and stored.
 */
package com.calneno.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.braladex.extension.displayPercentageValue
import com.braladex.extension.getGstValue
import com.braladex.extension.getGstWithCurrency
import com.braladex.extension.getPercentageValue
import com.braladex.extension.getPercentageValueWithCurrency
import com.braladex.extension.launchActivity
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.google.gson.Gson
import com.calneno.R
import com.calneno.adapter.OffersAdapter
import com.calneno.adapter.ProductInfoGalleryAdapter
import com.calneno.adapter.SubOffersAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.inputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.loadHtmlData
import com.calneno.extension.show
import com.calneno.model.OfferList
import com.calneno.model.Products
import com.calneno.model.SlapList
import com.calneno.utils.DecimalDigitsInputFilter
import com.calneno.utils.NotificationCountDrawable
import com.calneno.viewmodel.OffersViewModel
import com.calneno.viewmodel.ProductDetailViewModel

import java.util.ArrayList
import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_product_details.*

import com.calneno.model.BrandsList

class ProductDetailsActivity : BaseActivity() {

    private lateinit var offersAdapter: OffersAdapter
    lateinit var productDetailViewModel: ProductDetailViewModel
    lateinit var products: Products
    var isFromOrder: Boolean = false
    var imagesList: ArrayList<String> = arrayListOf()
    /**
     * quantity, length and height mirror etQuantity, etLength and etHeight, and are kept in step
     * by the text watchers and the plus and minus buttons. They hold 1.0 until prepareView loads
     * the saved values.
     */
    var quantity: Double = 1.0
    var length : Double = 1.0
    var height : Double = 1.0
    /**
     * Stays null until onCreateOptionsMenu stores it. Both badge setters do nothing while it is
     * null.
     */
    var menu: Menu? = null
    lateinit var productInfoGalleryAdapter: ProductInfoGalleryAdapter
    /**
     * dialog and image_dialog are rebuilt on every open, so each close listener dismisses the
     * dialog it was created with.
     */
    lateinit var dialog: Dialog
    lateinit var image_dialog : Dialog
    lateinit var subOffersAdapter: SubOffersAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var offersViewModel: OffersViewModel
    /**
     * itemCode and dbid are filled only on the order path, from the "itemCode" and "dbid" extras,
     * and are passed to prepareImages.
     */
    var itemCode  = ""
    var dbid = ""
    /**
     * Holds the latest offers set by callOffersAPI. Offer clicks index into it by adapter
     * position, so it must be the same list the adapter was given.
     */
    var offers_list : LinkedList<OfferList> = LinkedList()
    lateinit var products1: BrandsList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)

        // Excludes the whole window and all its descendants from autofill. The call is limited to
        // O_MR1 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }

        // The order matters: view models and the offers adapter must exist before
        // getBundleDetails, because that call can start network requests and fill views straight
        // away.
        attachViewModel()
        initView()
        getBundleDetails()
    }

    /**
     * dbid and itemCode are used only when isFromOrder is true. On the other paths the ids come
     * from products, which must already be set.
     */
    private fun prepareImages(dbid: String = "", itemCode: String = "") {
        var tempDbid = dbid
        var tempItemCode = itemCode

        if (!this.isFromOrder) {
            tempDbid = products.dbid
            tempItemCode = products.itemCode
        }
        showProgress()

        // Each emission dismisses the progress shown above, whether the result succeeded or
        // failed.
        productDetailViewModel.accessProductImages(
            appPreferenceManager.userEmail,
            tempDbid, tempItemCode
        ).observe(this, androidx.lifecycle.Observer { model ->
            dismissProgress()
            model?.let { it ->
                if (it.resultCode == 1) {
                    Log.e("prepare_offers", Gson().toJson(model))
                    if (isFromOrder) {
                        if (model.itemsList[0].imageUrl.isNotEmpty()) sdvImage.loadImage(model.itemsList[0].imageUrl)
                        this.products = model.itemsList[0]
                        Log.e("prepare_offers123", Gson().toJson(model))
                        prepareView()
                        prepareClickListener()
                    } else {
                        Log.e("prepare_offers456", Gson().toJson(model))
                        // If the server item has no image, the image from the intent product is
                        // kept instead.
                        if (model.itemsList[0].imageUrl.isNotEmpty()) sdvImage.loadImage(model.itemsList[0].imageUrl) else sdvImage.loadImage(
                            products.imageUrl
                        )
                        this.products = model.itemsList[0]
                        prepareView()
                        prepareClickListener()
                    }

                    // Offers are requested only after a successful product load, so they use the
                    // server product's ids.
                    callOffersAPI()
                    // Leaves the observer so the fallback image load below is skipped.
                    return@Observer
                }
            }
            // This runs on a null or failed result. The intent product's image is used, but only
            // when one exists; the order path has none to fall back on.
            if (!isFromOrder)
                sdvImage.loadImage(products.imageUrl)

        })
    }

    /**
     * Uses the same id rule as prepareImages. Note that success here is the string "1", while
     * prepareImages compares an integer 1.
     */
    private fun callOffersAPI(dbid: String = "", itemCode: String = "") {
        var tempDbid = dbid
        var tempItemCode = itemCode

        if (!isFromOrder) {
                tempDbid = products.dbid
                tempItemCode = products.itemCode
            }

        offersViewModel.accessOffers(
            appPreferenceManager.userEmail,
             tempDbid, tempItemCode
        ).observe(this, androidx.lifecycle.Observer { model ->
            Log.e("call_offers",Gson().toJson(model))

            // The offers list and its heading stay hidden when the call fails, returns null, or
            // returns an empty list.
            if (model != null && model.resultCode == "1") {
                offers_list=model.offer
                if (offers_list.size > 0) {
                    offersAdapter.setOffers(offers_list)
                    recycle_offers.show()
                    tv_offer.show()
                } else {
                    recycle_offers.hide()
                    tv_offer.hide()
                }
            } else {
                recycle_offers.hide()
                tv_offer.hide()
            }
        })
    }

    /**
     * Fills the product views from products and applies the saved quantities. Any earlier call to
     * it is overwritten.
     */
    private fun prepareView() {
        tvItemCode.text = "Item Code: ${products.itemCode}"
        tvProductName.text = products.itemName

        if (products.percentage != null && products.percentage != 0.0 ||
            products.discountPercent != null && products.discountPercent!!.isNotEmpty() && products.discountPercent!!.toDouble() != 0.0 ||
            products.amount != null && products.amount != 0.0 ||
            products.discountAmount != null && products.discountAmount!!.isNotEmpty() && products.discountAmount!!.toDouble() != 0.0
        ) {
            // Show offer-related views if any discount condition matches
            trOffer.show()
            tvOffer.text = products.displayPercentageValue()
            tvOffer.show()
            viewStrike.show()
            tvOfferPrice.text = products.price.getPercentageValueWithCurrency(products)
        } else {
            tvOffer.hide()
            viewStrike.hide()
            trOffer.hide()
        }

          // The match is exact and case-sensitive. The else branch also hides trOffer, so the
          // offer row appears only when a discount exists and priceDisplay is "Yes".
          if(products.priceDisplay.equals("Yes")){
              trTotal.show()
              trBasePrice.show()
              trSubTotal.show()
              tvTotalTC.show()

              // The GST row is shown only when taxRate is present. Its text is taxRate formatted
              // by displayPercentageValue.
              if (products.taxRate != null ) {
                  tvGst.text =
                      "GST " + products.taxRate!!.toDouble().displayPercentageValue()
                  trGst.show()
              } else {
                  trGst.hide()
          }
            }else{
              trOffer.hide()
              trBasePrice.hide()
              trTotal.hide()
              trSubTotal.hide()
              trGst.hide()
              tvTotalTC.hide()
          }
        tvProductPrice.text = products.price.roundOffWithCurrencySymbol()
        wvDescription.show()
        // The inline CSS is placed in front of products.content, which is inserted into the body
        // as-is.
        wvDescription.loadHtmlData("<style>a{color:rgb(6,69,173); text-decoration:underline}" +
                "p{font-size:12px; color:rgb(62, 61, 61); padding-top:5px; text-align: justify; }" +
                "ps{font-size:10px; color:rgb(62, 61, 61); padding-top:5px; text-align: justify; }" +
                "hub{font-size:15px; line-height: normal; text-transform: uppercase; color:rgb(62, 61, 61); font-weight: bold;}" +
                "hu{font-size:15px; line-height: normal; text-transform: uppercase; color:rgb(62, 61, 61);}" +
                "h{font-size:15px; color:rgb(62, 61, 61);  line-height: normal}" +
                "ul{padding:0px; margin:0px;}\n" +
                "ul li{padding: 0px 0 10px 0; margin:0px; font-size:12px; color:rgb(62, 61, 61);}\n" +
                "ul li span{width: 6px;height: 6px;background: rgb(62, 61, 61); display: inline-block;border-radius: 15px;" +
                "margin: 0 6px 0 0;}</style><body style=\"margin: 0; padding: 0\">${products.content}")
        // Prefills the fields from values saved per product in preferences, each passed through
        // roundOffValue(3).
        etQuantity.setText(appPreferenceManager.getProductQuantity(products).roundOffValue(3))
        etLength.setText(appPreferenceManager.getProductChnLength(products).roundOffValue(3))
        etHeight.setText(appPreferenceManager.getProductChnHeight(products).roundOffValue(3))
        // These are set directly because on the first call the text watchers are not attached yet,
        // so setText above does not update quantity, length and height.
        quantity = appPreferenceManager.getProductQuantity(products)
        length = appPreferenceManager.getProductChnLength(products)
        height = appPreferenceManager.getProductChnHeight(products)
        tvUnit.text = products.uom

        // There are three layouts. Chainlink swaps the quantity row for length and height rows. An
        // alternate unit with a non-zero bWeight1 keeps quantity and adds the alternate-unit row.
        // Any other product shows plain quantity with bold labels.
        if (!products.altUOM.isNullOrEmpty() && products.altUOM == "Chainlink") {
            trQuantity.hide()
            trAltUom.show()
            trHeight.show()
            trLength.show()
            tvQuantityName.text = products.altUOM
        } else {
            if (!products.altUOM.isNullOrEmpty() && !products.bWeight1.isNullOrEmpty() && products.bWeight1.toDouble() != 0.0) {
                trQuantity.show()
                trHeight.hide()
                trLength.hide()
                tvQuantityName.text = products.altUOM
                trAltUom.show()
            } else {
                trHeight.hide()
                trLength.hide()
                trQuantity.show()
                tvQuantityName.text = products.uom
                trAltUom.hide()
                tvQuantityTitle.setTypeface(tvQuantityTitle.typeface,Typeface.BOLD)
                etQuantity.setTypeface(etQuantity.typeface,Typeface.BOLD)
                tvQuantityName.setTypeface(tvQuantityName.typeface,Typeface.BOLD)
            }
        }

        // Recomputes the totals now that quantity, length and height hold the saved values.
        updateAltUnit()
    }

    /**
     * Recomputes the alternate-unit line and the three price labels from quantity and the product.
     * It is called after every input change.
     */
    private fun updateAltUnit() {
        var subTotal = 0.0
        // Example: bWeight1 "2.5" with quantity 4 shows 10 in uom, and the subtotal is 10 × the
        // unit price from getPercentageValue.
        if (!products.altUOM.isNullOrEmpty() && !products.bWeight1.isNullOrEmpty() && products.bWeight1.toDouble() != 0.0) {
            tvAltQuantity.text = "${(products.bWeight1.toDouble() * quantity).roundOffValue()} ${products.uom}"
            subTotal = (products.bWeight1.toDouble() * quantity) * products.price.getPercentageValue(products)
        } else {
            if (!products.altUOM.isNullOrEmpty() && products.altUOM == "Chainlink") {
                // For Chainlink, quantity is overwritten by length × height read from the text
                // fields, for example 3 × 2 = 6. An empty field counts as 0.
                quantity = (etLength.inputText.toDoubleOrNull() ?: 0.0) * (etHeight.inputText.toDoubleOrNull() ?: 0.0)
                tvAltQuantity.text = "${quantity.roundOffValue()} ${products.uom}"
                subTotal = quantity * products.price.getPercentageValue(products)
            } else {
                // With no alternate unit the subtotal is plain quantity × unit price, for example
                // 3 × 50 = 150.
                subTotal = quantity * products.price.getPercentageValue(products)
            }
        }
        // All three labels derive from the same subTotal. The total adds getGstValue to it, so a
        // subtotal of 150 and a GST value of 27 show 177.
        tvGstPrice.text= subTotal.getGstWithCurrency(products, 2)
        tvSubTotal.text= subTotal.roundOffWithCurrencySymbol(2)
        tvTotalPrice.text= (subTotal+ subTotal.getGstValue(products, 2)).roundOffWithCurrencySymbol(2)
    }

    /**
     * Reads the intent extras and picks one of three entry paths. Any exception is caught, leaving
     * the screen as far as it got.
     */
    private fun getBundleDetails() {
        try {
            Log.e("errorproduct000","errorproduct000")
            val bundle = intent.extras

            // This first block only logs and assigns products; the block below decides which path
            // runs.
            if (bundle == null) {
                Log.e("error123", "Bundle is null")
            } else if (!bundle.containsKey("product")) {
                Log.e("error123", "Bundle does not contain 'product' key")
            } else {
                products = bundle.getParcelable("product")!!
                Log.e("categories121", Gson().toJson(products))
            }

            bundle?.let {
                Log.e("errorproduct01",bundle.toString())
                // Path for a full product in the intent. The views are filled at once from intent
                // data, then prepareImages refreshes them from the server copy.
                if (it.containsKey("product")) {
                        Log.e("errorproduct023","errorproduct000")
                    products = bundle.getParcelable("product")!!
                    isFromOrder = false
                    Log.e("errorproduct045","errorproduct023")
                    prepareView()
                    prepareImages()
                    prepareClickListener()

                } else {
                    // Order path: there is no product yet, so only prepareImages runs. Views and
                    // listeners appear only after a successful server reply.
                    if (bundle.containsKey("itemCode")) {
                        isFromOrder = true
                        itemCode = bundle.getString("itemCode", "")
                        dbid = bundle.getString("dbid", "")
                        prepareImages(dbid, itemCode)

                    } else if (bundle.containsKey("product11")) {
                        Log.e("product11","errorproduct000")

                        Log.e("errorproduct023","errorproduct000")
                        products = bundle.getParcelable("product11")!!
                        isFromOrder = false

                        Log.e("errorproduct045","errorproduct023")
                        prepareView()
                        prepareImages()
                        prepareClickListener()

                    }
                }
            }
        } catch (e: Exception) {
            // If the parcelable is absent, the !! on the extra throws and ends up here, and
            // products stays uninitialised.
            e.printStackTrace()
            Log.e("error123", e.toString())
        }
    }


    /**
     * Wires the add-to-cart, plus, minus and text-change handlers. Each one writes the matching
     * field and then calls updateAltUnit.
     */
    private fun prepareClickListener() {
        btnAddToCart.setOnClickListener {
            // The quantity check runs for every product, Chainlink included, even though the
            // quantity row is hidden there and still holds the saved value.
            if (etQuantity.isEmpty()) {
                showToast("Enter quantity to proceed")
            } else if (etQuantity.inputText.toDouble() <= 0) {
                showToast("Enter quantity to proceed")
            } else {
                if (products.altUOM == "Chainlink") {
                    // An empty length is rejected, but zero passes, because only values below 0.0
                    // fail this test.
                    if (etLength.isEmpty() || etLength.inputText.toDouble() < 0.0) {
                        showToast("Enter length to proceed")
                        return@setOnClickListener
                    }

                    if (etHeight.isEmpty() || etHeight.inputText.toDouble() < 0.0) {
                        showToast("Enter height to proceed")
                        return@setOnClickListener
                    }
                    // For Chainlink the cart quantity is length × height, for example 2.5 × 4 =
                    // 10, and both dimensions are also stored on the product.
                    products.quantity = (length * height).roundOffValue().toDouble()
                    products.chnHeight = etHeight.inputText.toDouble()
                    products.chnLength = etLength.inputText.toDouble()
                    addToCart(products)
                    // Refreshes the cart badge after the add so it shows the new count.
                    setCount(this, appPreferenceManager.cartCount)
                } else {
                    products.quantity = etQuantity.inputText.toDouble()
                    addToCart(products)
                    setCount(this, appPreferenceManager.cartCount)
                }
            }
        }

        ivPlus.setOnClickListener {
            // An empty field counts as 0, so the first press gives 1. The setText below also fires
            // the quantity watcher.
            val currentValue = if (etQuantity.isEmpty()) 0.0 else etQuantity.inputText.toDouble()
            val newValue = currentValue + 1
            etQuantity.setText(newValue.roundOffValue())
            quantity = newValue.roundOffValue().toDouble()
            updateAltUnit()
        }

        ivMinus.setOnClickListener {
            // An empty field counts as 1. The text changes only when the value is above 1, so 3
            // becomes 2, 1 stays 1, and 0.5 stays 0.5.
            val currentValue = if (etQuantity.isEmpty()) 1.0 else etQuantity.inputText.toDouble()
            val newValue = if (currentValue > 1) currentValue - 1 else currentValue
            if (currentValue > 1) etQuantity.setText(newValue.roundOffValue())
            quantity = newValue.roundOffValue().toDouble()
            updateAltUnit()
        }

        ivHeightPlus.setOnClickListener {
            val currentValue = if (etHeight.isEmpty()) 0.0 else etHeight.inputText.toDouble()
            val newValue = currentValue + 1
            etHeight.setText(newValue.roundOffValue())
            height = newValue.roundOffValue().toDouble()
            updateAltUnit()
        }

        ivHeightMinus.setOnClickListener {
            // For length and height an empty field counts as 0. The field stays empty while the
            // stored value becomes 0.
            val currentValue = if (etHeight.isEmpty()) 0.0 else etHeight.inputText.toDouble()
            val newValue = if (currentValue > 1) currentValue - 1 else currentValue
            if (currentValue > 1) etHeight.setText(newValue.roundOffValue())
            height = newValue.roundOffValue().toDouble()
            updateAltUnit()
        }

        ivLengthPlus.setOnClickListener {
            val currentValue = if (etLength.isEmpty()) 0.0 else etLength.inputText.toDouble()
            val newValue = currentValue + 1
            etLength.setText(newValue.roundOffValue())
            length = newValue.roundOffValue().toDouble()
            updateAltUnit()
        }

        ivLengthMinus.setOnClickListener {
            val currentValue = if (etLength.isEmpty()) 0.0 else etLength.inputText.toDouble()
            val newValue = if (currentValue > 1) currentValue - 1 else currentValue
            if (currentValue > 1) etLength.setText(newValue.roundOffValue())
            length = newValue.roundOffValue().toDouble()
            updateAltUnit()
        }

        // Empty text leaves quantity unchanged. Unparseable text is replaced with "0.", which
        // re-enters this watcher and parses as 0.0, so the replacement happens only once.
        etQuantity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    if (s.toString().trim().isNotEmpty()) {
                        quantity = s.toString().trim().toDouble()
                        updateAltUnit()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    etQuantity.setText("0.")
                    updateAltUnit()
                }
            }

        })
        etHeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    if (s.toString().trim().isNotEmpty()) {
                        height = s.toString().trim().toDouble()
                        updateAltUnit()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    etHeight.setText("0.")
                    updateAltUnit()
                }
            }

        })
        etLength.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    if (s.toString().trim().isNotEmpty()) {
                        length = s.toString().trim().toDouble()
                       updateAltUnit()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    etLength.setText("0.")
                    updateAltUnit()
                }
            }

        })
    }

    /**
     * ViewModelProvider(this) scopes both view models to this activity.
     */
    private fun attachViewModel() {
        productDetailViewModel = ViewModelProvider(this).get(ProductDetailViewModel::class.java)
        offersViewModel = ViewModelProvider(this).get(OffersViewModel::class.java)
    }

    /**
     * Sets up the toolbar, input filters and offers list before any data arrives.
     */
    private fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.product_details)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The same DecimalDigitsInputFilter with argument 3 is applied to all three numeric
        // fields.
        etQuantity.filters =
            arrayOf(DecimalDigitsInputFilter(3))
        etHeight.filters =
            arrayOf(DecimalDigitsInputFilter(3))
        etLength.filters =
            arrayOf(DecimalDigitsInputFilter(3))

            recycle_offers.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // The click handler reads offers_list at click time, so it sees whatever list
            // callOffersAPI last stored.
            offersAdapter = OffersAdapter(this, object : OffersAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    showDialogView(offers_list, position)
                }
            })
            recycle_offers.adapter = offersAdapter
    }

    /**
     * Refreshes both badges on every return to this screen. On the first resume the menu may not
     * exist yet, in which case these calls do nothing.
     */
    override fun onResume() {
        super.onResume()
        setCount(this, appPreferenceManager.cartCount)
        setNotificationCount(this, appPreferenceManager.notificationCount)
    }

    /**
     * Builds a new dialog each time for the offer at position. It can be closed only through
     * img_close, since back and outside touches are disabled.
     */
    private fun showDialogView(offers_list: LinkedList<OfferList>, position: Int) {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_offers)
        dialog.findViewById<TextView>(R.id.tv_offertitle)!!
            .setText(offers_list[position].offerName)
        dialog.findViewById<TextView>(R.id.tv_offerDetails)!!
            .setText(offers_list[position].offerDesc)

        if (offers_list[position].slapText.isNullOrEmpty()) {
        // If slapText is null or empty
        dialog.findViewById<TextView>(R.id.tv_offerRemark)!!.hide()
        } else {
            // If slapText is not null or empty
            dialog.findViewById<TextView>(R.id.tv_offerRemark)!!.show()
            dialog.findViewById<TextView>(R.id.tv_offerRemark)!!.text = offers_list[position].slapText
        }

        // An offer with slab entries lists them in the recycler and hides the image. Otherwise the
        // image is shown only when a URL is present.
        if(offers_list[position].slapList.isNotEmpty()){
            dialog.findViewById<TableLayout>(R.id.lyt_table)!!.hide()
            dialog.findViewById<RecyclerView>(R.id.recycle_offer)!!.show()
            dialog.findViewById<SimpleDraweeView>(R.id.img_offer)!!.hide()
            dialog.findViewById<TextView>(R.id.tv_vnctext)!!.show()
            subOfferData(dialog.findViewById(R.id.recycle_offer)!!, offers_list[position].slapList)
        }else{
            dialog.findViewById<TableLayout>(R.id.lyt_table)!!.hide()
            dialog.findViewById<TextView>(R.id.tv_vnctext)!!.hide()
            dialog.findViewById<RecyclerView>(R.id.recycle_offer)!!.hide()

            if (!offers_list[position].image.isNullOrEmpty()) {
                dialog.findViewById<SimpleDraweeView>(R.id.img_offer)!!.show()
                dialog.findViewById<SimpleDraweeView>(R.id.img_offer)!!.loadImage(offers_list[position].image)
            }
        }

        // The table layout is hidden on every path.
        dialog.findViewById<TableLayout>(R.id.lyt_table)!!.hide()

            dialog.findViewById<AppCompatImageView>(R.id.img_close)!!.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        // Tapping the offer image opens a full preview of that same offer's image.
        dialog.findViewById<SimpleDraweeView>(R.id.img_offer)!!.setOnClickListener(View.OnClickListener {
            val imageUrl = offers_list[position].image
            showDialogImage(imageUrl)
        })
        dialog.show()
        // Stretches the dialog to the screen width while its height wraps the content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Shows image_url in its own dialog, which only the img_close1 icon can dismiss.
     */
    private fun showDialogImage(image_url: String) {
        image_dialog = Dialog(this)
        image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        image_dialog.setCancelable(false)
        image_dialog.setCanceledOnTouchOutside(false)
        image_dialog.setContentView(R.layout.dialog_imgpreview)
        image_dialog.findViewById<AppCompatImageView>(R.id.img_close1)!!.setOnClickListener(View.OnClickListener {
            image_dialog.dismiss()
        })
        image_dialog.findViewById<SimpleDraweeView>(R.id.img_preview)!!.loadImage(image_url)
        image_dialog.show()
        image_dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Lists slab entries vertically. The click callback does nothing.
     */
    fun subOfferData(view: RecyclerView, slapList: LinkedList<SlapList>) {
        linearLayoutManager = LinearLayoutManager(this)
        view.layoutManager = linearLayoutManager
        subOffersAdapter = SubOffersAdapter(this, slapList, object : SubOffersAdapter.OnClickListener {
            override fun onClick(image: String) {
            }
        })
        view.adapter = subOffersAdapter
    }


    /**
     * Draws count on the cart icon's badge layer. It needs menu and an icon that is a
     * LayerDrawable holding the ic_follower_count layer.
     */
    private fun setCount(context: Context, count: String) {
        var badgeDrawable: NotificationCountDrawable
        menu?.let {
            val menuItem = it.findItem(R.id.action_cart)
            val icon = menuItem?.icon
            icon as LayerDrawable

            val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)

            // Reuses the badge drawable already in the layer, so repeated calls update one badge
            // instead of building a new one each time.
            if (reuse != null && reuse is NotificationCountDrawable) {
                badgeDrawable = reuse
            } else {
                badgeDrawable = NotificationCountDrawable(context)
            }

            badgeDrawable.setCount(count)
            // mutate gives this icon its own drawable state, so the layer change does not reach
            // other users of the same drawable.
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, badgeDrawable)
        }
    }

    /**
     * Same pattern as setCount, but applied to the notification icon's own ic_follower_count
     * layer.
     */
    fun setNotificationCount(context: Context, count: String) {
        var badgeDrawable: NotificationCountDrawable
        menu?.let {
            val menuItem = it.findItem(R.id.action_notification)
            val icon = menuItem?.icon
            icon as LayerDrawable

            val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
            if (reuse != null && reuse is NotificationCountDrawable) {
                badgeDrawable = reuse
            } else {
                badgeDrawable = NotificationCountDrawable(context)
            }

            badgeDrawable.setCount(count)
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, badgeDrawable)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        // The menu is stored first, because badge calls made before this point were no-ops.
        this.menu = menu

        setCount(applicationContext, appPreferenceManager.cartCount)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        // This runs each time the menu is prepared, keeping the notification badge current.
        setNotificationCount(this, appPreferenceManager.notificationCount)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns true for every item; back navigation is handled by the toolbar listener set in
     * initView.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cart -> {
                launchActivity<MyCartActivity> { }
            }
            R.id.action_notification -> {
                // Request code 203 is matched in onActivityResult.
                launchActivity<NotificationsActivity>(203) { }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the notifications screen returns RESULT_OK, the notification badge is redrawn from
        // preferences.
        if (requestCode == 203 && resultCode == RESULT_OK) {
            setNotificationCount(this, appPreferenceManager.notificationCount)
        }
    }
}
