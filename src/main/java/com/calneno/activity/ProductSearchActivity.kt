/*
 * Runs a live product search: every edit to the search box triggers the search icon's click
 * handler, which needs at least three characters before it asks HomeViewModel for matching
 * products. Only the LiveData of the latest request is observed, so earlier requests can no longer
 * update the screen. A successful response replaces the product list, and a failed one clears it.
 * The grid adapter is created on the first result and refreshed after that. Tapping a product
 * opens its details screen, with a half-second guard against repeated taps, and add-to-cart passes
 * the product to addToCart.
 */
package com.calneno.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calneno.R
import com.calneno.adapter.ProductsListAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.braladex.extension.launchActivity
import com.calneno.extension.show
import com.calneno.model.ProductListResponseModel
import com.calneno.model.Products
import com.calneno.viewmodel.HomeViewModel

import kotlinx.android.synthetic.main.activity_product_search.*

class ProductSearchActivity : BaseActivity() {

    // Holds the latest search's items. It is replaced by the response list on success and cleared
    // in place on failure, and the adapter is given this list on creation and on each refresh.
    var products: ArrayList<Products> = ArrayList()
    private var productListAdapter: ProductsListAdapter? = null
    // Tap guard that is false for 500 ms after a product tap, so a second tap in that window opens
    // nothing.
    var isEnabled = true
    var gridLayoutManager: GridLayoutManager? = null
    lateinit var homeViewModel: HomeViewModel
    // LiveData of the most recent request, kept so its observers can be removed before the next
    // search starts.
    private var searchResults: LiveData<ProductListResponseModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_search)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // exclude this screen and its children from autofill
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        // homeViewModel is lateinit and is read by every search, so it is set before the listeners
        // that start searches are attached.
        attachViewModel()
        initView()
        prepareClickListener()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).title = "Search"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // Results are shown in a two-column grid.
        gridLayoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager = gridLayoutManager
    }

    private fun prepareClickListener() {
        findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            // Input shorter than three characters, such as "ab", starts no request and leaves the
            // current results and empty-state view as they are.
            if (!etSearchProducts.isEmpty() && etSearchProducts.getInputText().length >= 3) {
                clNoRecords.hide()
                accessAllProducts(etSearchProducts.getInputText())
            }
        }

        etSearchProducts.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit re-runs the icon's click logic, so results update while typing once the
            // minimum length is reached.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.ivSearch).performClick()
            }

        })
    }

    private fun attachViewModel() {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    private fun accessAllProducts(searchItem: String = "") {
        pbLoader.show()
        // The previous search is no longer listened to, so its answer cannot arrive after this
        // one's and replace its results.
        searchResults?.removeObservers(this)
        // Only the account email and the search term carry values, and every other argument is an
        // empty string.
        searchResults = homeViewModel.accessProducts(appPreferenceManager.userEmail, "", "", searchItem, "", "", "", "", "", "", "", "", "")
        searchResults!!.observe(this, Observer { accessProducts ->
                    if (accessProducts != null && accessProducts.resultCode == 1) {
                        products = accessProducts.itemsList

                        prepareProducts()

                        if (products.isEmpty()) {
                            clNoRecords.show()
                        } else {
                            clNoRecords.hide()
                        }
                        pbLoader.hide()
                    } else {
                        pbLoader.hide()
                        clNoRecords.show()
                        // The list is emptied in place rather than replaced, so the adapter's
                        // current list shows nothing after the refresh.
                        products.clear()
                        prepareProducts()
                    }
                })
    }

    private fun prepareProducts() {
        // The adapter is built once, on the first response, and later responses only hand it the
        // new list.
        if (rvProducts.adapter == null) {
            productListAdapter = ProductsListAdapter(this, "product_category", products, object : ProductsListAdapter.OnClickListener {
                override fun onClick(products: ArrayList<Products>, position: Int) {
                    if (isEnabled) {
                        isEnabled = false

                        // A main-thread Handler re-enables taps after 500 ms.
                        Handler().postDelayed({
                            isEnabled = true
                        }, 500)

                        launchActivity<ProductDetailsActivity> {
                            // The tapped product is passed to ProductDetailsActivity under the key
                            // "product".
                            putExtra("product", products[position] as Parcelable) }
                    }
                }

                override fun onClickAddToCart(products: ArrayList<Products>, position: Int) {
                    addToCart(products[position])
                }

            })

            rvProducts.adapter = productListAdapter
        } else {
            productListAdapter?.notifyDataSetChanged("product_category", products)
        }
    }
}
