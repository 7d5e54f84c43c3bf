/*
 * Shows a two-column product grid for one of two listings, picked by the "from" intent extra.
 * onCreate attaches the view model, then reads the extras. Only when "from" is present does it set
 * up the toolbar and start a fetch. Each fetch shows progress and observes the returned LiveData.
 * On resultCode 1 it stores the list and builds a fresh adapter whose item taps open
 * ProductDetailsActivity, with the isEnabled flag damping repeated taps. An empty result shows
 * clNoRecords.
 */
package com.calneno.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.calneno.R
import com.calneno.adapter.ProductsListAdapter
import com.calneno.base.BaseActivity
import com.calneno.extension.hide
import com.braladex.extension.launchActivity
import com.calneno.extension.show
import com.calneno.model.Products
import com.calneno.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_home_categorized.*

class HomeCategorizedActivity : BaseActivity() {

    // Assigned in attachViewModel, which onCreate runs before getBundleDetails, so the fetches can
    // use it.
    lateinit var homeViewModel: HomeViewModel
    // Matched against "great_deals" and "new_arrival" to choose both the title and the fetch; any
    // other value leaves the default title and loads nothing.
    var from: String = ""
    var products: ArrayList<Products> = ArrayList()
    private lateinit var productsListAdapter: ProductsListAdapter

    //Great deals
    var productsGreatDeals: ArrayList<Products> = ArrayList()
    private lateinit var greatDealsAdapter: ProductsListAdapter
    // Shared by both adapters' listeners: a tap clears it and a posted callback restores it after
    // 500 ms, so a second tap inside that window opens no second details screen.
    var isEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_categorized)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Excludes the whole view tree from autofill, on O_MR1 and later only.
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }

        // Must come first, because getBundleDetails may start a fetch through homeViewModel.
        attachViewModel()
        getBundleDetails()
    }

    private fun initView() {
        rvProducts.layoutManager = GridLayoutManager(this, 2)
        // Both branches only set the title; the "new_arrival" case uses the frequently-ordered
        // string.
        if (from.equals("great_deals")) {
            toolbar.title = getString(R.string.great_deals)
        } else if (from.equals("new_arrival")) {
            toolbar.title = getString(R.string.frequenty_ordered)
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun attachViewModel() {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    private fun getBundleDetails() {
        if (intent.extras != null) {
            val bundle = intent.extras!!
            if (bundle.containsKey("from")) {
                from = bundle.getString("from", "")
                // Runs only when "from" exists, so without it the toolbar is never installed as
                // the action bar.
                initView()
                if (from.equals("great_deals")) {
                    accessGreatDeals()
                } else if (from.equals("new_arrival")) {
                    accessNewArrivals()
                }
            }
        }
    }

    private fun accessGreatDeals() {
        showProgress()
        // Progress is dismissed on every emission, even null or failed ones. The list is replaced
        // only when resultCode is 1; otherwise the grid and clNoRecords keep their previous state.
        homeViewModel.accessGreatDeals(appPreferenceManager.userEmail).observe(this, {
            dismissProgress()
            if (it != null) {
                if (it.resultCode == 1) {
                    productsGreatDeals = it.itemsList
                    prepareGreatDeals()
                }
            }

        })
    }

    private fun prepareGreatDeals() {
        // Built anew on each successful result, replacing whatever adapter the grid held.
        greatDealsAdapter = ProductsListAdapter(
            this,
            "product_category",
            productsGreatDeals,
            object : ProductsListAdapter.OnClickListener {
                override fun onClick(products: ArrayList<Products>, position: Int) {
                    if (isEnabled) {
                        isEnabled = false
                        Handler().postDelayed({
                            isEnabled = true
                        }, 500)
                        launchActivity<ProductDetailsActivity> {
                            // Cast to Parcelable so the item can travel as an intent extra.
                            putExtra("product", products[position] as Parcelable)
                        }
                    }
                }

                override fun onClickAddToCart(products: ArrayList<Products>, position: Int) {
                    addToCart(products[position])
                }
            })
        rvProducts.adapter = greatDealsAdapter
        // An empty list still gets an adapter, but clNoRecords is shown over it.
        if (productsGreatDeals.isEmpty()) {
            show(clNoRecords)
        } else {
            hide(clNoRecords)
        }

    }

    private fun prepareNewArrivals() {

        productsListAdapter =
            ProductsListAdapter(this, "product_category", products,
                object : ProductsListAdapter.OnClickListener {
                    override fun onClick(list: ArrayList<Products>, position: Int) {
                        if (isEnabled) {
                            isEnabled = false
                            Handler().postDelayed({
                                isEnabled = true
                            }, 500)
                            launchActivity<ProductDetailsActivity> {
                                putExtra("product", list.get(position) as Parcelable)
                            }
                        }
                    }

                    override fun onClickAddToCart(products: ArrayList<Products>, position: Int) {
                        addToCart(products[position])
                    }
                })
        rvProducts.adapter = productsListAdapter
        if (products.isEmpty()) {
            show(clNoRecords)
        } else {
            hide(clNoRecords)
        }
    }

    private fun accessNewArrivals() {
        showProgress()
        // Passes the stored user email; every other argument is a fixed literal.
        homeViewModel.accessFrequentProducts(
            appPreferenceManager.userEmail,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "1"
        ).observe(this, {
            dismissProgress()
            if (it != null) {
                if (it.resultCode == 1) {
                    // Reassigned before prepareNewArrivals, which reads this field to build the
                    // adapter.
                    products = it.itemsList
                    prepareNewArrivals()
                }
            }

        })
    }
}
