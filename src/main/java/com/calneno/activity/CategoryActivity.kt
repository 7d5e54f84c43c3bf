/*
 * Shows one brand's product categories in a two-column grid, with prefix search and a toolbar
 * holding cart and notification badges. onCreate attaches the view model, sets up the views and
 * reads brand_id from the intent. It then requests the categories for the stored user email and
 * that brand, and attaches the search listener. The observer keeps the fetched list in categories,
 * and the search listener filters that list through prepareCategories. A menu field saved in
 * onCreateOptionsMenu lets the two badge methods rewrite the layered menu icons, and a successful
 * return from notifications refreshes that badge.
 */
package com.calneno.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.calneno.R
import com.calneno.adapter.ProductCategoryAdapter
import com.calneno.base.BaseActivity
import com.calneno.model.CategoriesModel
import com.calneno.utils.NotificationCountDrawable
import com.calneno.viewmodel.ProductCategoryViewModel
import kotlinx.android.synthetic.main.activity_category.*

/**
 * class handling logical part of CategoryActivity
 */
class CategoryActivity : BaseActivity() {

    // Stays null until onCreateOptionsMenu runs; while it is null, both badge setters do nothing.
    var menu: Menu? = null
    private lateinit var productCategoryAdapter: ProductCategoryAdapter
    lateinit var productCategoryViewModel: ProductCategoryViewModel
    // The full, unfiltered list from the last successful fetch. It is empty until then, so typing
    // before the response arrives gives an empty grid.
    var categories = ArrayList<CategoriesModel>()
    // Filled by prepareBundle, falling back to "" when the key is absent; the intent must carry
    // extras, or the !! throws.
    var brand_id = ""

    /**
     * setting content view, initializing views & view models, attaching text listener
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // The view model must exist and brand_id must be read before accessProductsCategory sends
        // its request, which fixes this order.
        attachViewModel()
        Log.e("test_call", "1122")
        initview()
        prepareBundle()
        accessProductsCategory()
        prepareTextChangeListener()
    }

    /**
     * preparing Bundle of intent saved from the home screen
     */
    private fun prepareBundle() {
        brand_id = intent.extras!!.getString("brand_id", "")
    }

    /**
     * initializing layout view components ie; toolbar, layout manger for Recycler View
     */
    private fun initview() {

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.category)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        /**
         * creating grid layout for Recycler view with two columns
         */
        rvCategories.layoutManager = GridLayoutManager(this, 2)
    }

    /**
     * attaching view model class i.e; ProductCategoryViewModel with this activity
     */
    private fun attachViewModel() {
        productCategoryViewModel =
            ViewModelProvider(this).get(ProductCategoryViewModel::class.java)
    }

    /**
     * categories narrow down list by filtering out the searched items from list
     */
    private fun prepareTextChangeListener() {
        etSearchCategories.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty query shows every fetched category; any other text is passed on as a
                // prefix filter.
                if (s.toString().isEmpty()) {
                    prepareCategories(categories)
                } else {
                    prepareCategories(categories, s.toString())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * categories are get fetched using api
     */
    private fun accessProductsCategory() {
        showProgress()
        productCategoryViewModel.accessCategories(appPreferenceManager.userEmail,brand_id)
            .observe(this, {
                // A null response or any resultCode other than 1 only hides the progress, leaving
                // the grid as it was.
                if (it != null && it.resultCode == 1) {
                    dismissProgress()
                    categories = it.catList
                    // With exactly one category, the subcategory screen opens at once with it, and
                    // this activity finishes so Back skips the list.
                    if(categories.size == 1){  // if only one category then directly pass to Subcategory activity
                        val intent = Intent(this, ProductSubCategoryNewActivity::class.java)
                        intent.putExtra("category", categories[0])
                        startActivity(intent)
                        finish()
                    }
                    prepareCategories(categories)
                } else {
                    dismissProgress()
                }

            })
    }


    /**
     * fetched categories of the brand are displayed
     */
    private fun prepareCategories(categories: ArrayList<CategoriesModel>, strSearch: String = "") {
        val brandList: ArrayList<CategoriesModel> = ArrayList()
        // The match is a case-insensitive prefix on Category. For example, "sh" keeps "Shoes" but
        // drops "Flash".
        if (strSearch.isNotEmpty()) {
            for (i in categories.indices) {
                val brandName: String = categories[i].Category.toLowerCase()
                if (brandName.startsWith(strSearch.toLowerCase())) {
                    brandList.add(categories[i])
                }
            }
        } else {
            brandList.addAll(categories)
        }
        Log.e("category_size", brandList.size.toString())

        // The adapter is built once, on the first call. Later calls, such as each search
        // keystroke, hand the new list to the adapter's notifyDataSetChanged(list, type) overload
        // instead.
        if (rvCategories.adapter == null) {
            Log.e("adapter_received", "adapter_received")
            /**
             * displaying categories with images using Recycler View
             */
            productCategoryAdapter = ProductCategoryAdapter(this, brandList, "product_category",
                object : ProductCategoryAdapter.OnClickListener {
                    // Uses the list and position handed back by the adapter, not the categories
                    // field, to pick the tapped item.
                    override fun onClick(categories: ArrayList<CategoriesModel>, position: Int) {
                        // on select of a particular category it redirects to subcategory activity
                        val intent = Intent(this@CategoryActivity, ProductSubCategoryNewActivity::class.java)
                        intent.putExtra("category", categories[position])
                        startActivity(intent)
                    }
                })


            rvCategories.adapter = productCategoryAdapter

        } else {
            productCategoryAdapter.notifyDataSetChanged(brandList, "product_category")
        }
    }

    /**
     *  sets count badge on the cart icon
     */
    private fun setCount(context: Context, count: String) {
        // Requires the cart menu icon to be a LayerDrawable, or the cast throws. It reuses the
        // NotificationCountDrawable already in the ic_follower_count layer, or creates one, sets
        // its text, and puts it back into that layer.
        if (menu != null) {
            val menuItem: MenuItem? = menu?.findItem(R.id.action_cart)
            val icon = menuItem?.icon as LayerDrawable
            val badge: NotificationCountDrawable
            // Reuse drawable if possible
            val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
            if (reuse != null && reuse is NotificationCountDrawable) {
                badge = reuse
            } else {
                badge = NotificationCountDrawable(context)
            }
            badge.setCount(count)
            // mutate keeps the changed layer from spreading to other drawables loaded from the
            // same resource.
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
        }
    }

    /**
     *  setting notification count with notification icon
     */
    fun setNotificationCount(context: Context, count: String) {
        // Works the same way as setCount but on the notification item. Both icons use the
        // ic_follower_count layer id.
        if (menu != null) {
            val menuItem: MenuItem? = menu?.findItem(R.id.action_notification)
            val icon = menuItem?.icon as LayerDrawable
            val badge: NotificationCountDrawable
            // Reuse drawable if possible
            val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
            if (reuse != null && reuse is NotificationCountDrawable) {
                badge = reuse
            } else {
                badge = NotificationCountDrawable(context)
            }
            badge.setCount(count)
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_home, menu)
        this.menu = menu
        // The cart badge is set only here, from the count stored in preferences, when the menu is
        // first built.
        setCount(applicationContext, appPreferenceManager.cartCount)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // This runs each time the menu is prepared, so the notification badge is re-read from
        // preferences on every pass.
        this.menu = menu!!

        setNotificationCount(
            this,
            appPreferenceManager.notificationCount
        )
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * navigate to next activity by clicking on Cart or Notification Icon
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_cart) {
            val intent = Intent(this, MyCartActivity::class.java)
            startActivityForResult(intent, -1)
        } else if (item.itemId == R.id.action_notification) {
            val intent = Intent(this, NotificationsActivity::class.java)
            // 203 is the request code that onActivityResult checks to refresh the notification
            // badge.
            startActivityForResult(intent, 203)
        }

        return true
    }

    /**
     *  refreshes the notification count after returning from notifications
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The badge is refreshed only when the notifications screen returns RESULT_OK.
        if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                setNotificationCount(this, appPreferenceManager.notificationCount)
            }
        }
    }
}
