/*
 * Loads a category's products in a chain of requests and shows them as tabbed pages, with sort and
 * price-filter dialogs and badge counts on the cart and notification menu items. The chain runs
 * item groups first (to pick a group code), then up to two subcategory columns, then the product
 * list, and only then builds the pager. Sort and filter choices are held as activity state
 * (sortBy, filterList) and re-applied page by page to each fragment's full product list. The
 * subCategories list is shared by reference with the adapter, so removing its first entry changes
 * what the adapter pages.
 */
package com.calneno.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.fragment.ProductSubCategoryFragmentPager
import com.calneno.model.CategoriesModel
import com.calneno.model.ProductSubCategoriesModel
import com.calneno.model.Products
import com.calneno.utils.NotificationCountDrawable
import com.calneno.viewmodel.ProductSubCategoryViewModel
import kotlinx.android.synthetic.main.activity_product_sub_category.*

class ProductSubCategoryActivity : BaseActivity() {
    // Read from the "category" intent extra; every request dereferences it with !!, so it must be
    // set before accessCategoryItem runs.
    private var categoriesModel: CategoriesModel? = null
    // Unique, non-blank subcategory names gathered from columns 1 and 2, in arrival order; each
    // becomes one tab.
    var subCategories: ArrayList<String> = arrayListOf()
    var products: ArrayList<Products> = arrayListOf()
    // Chosen price bands as codes 21 to 24; empty means no price filtering.
    var filterList: ArrayList<Int> = arrayListOf()
    lateinit var productSubCategoryViewModel: ProductSubCategoryViewModel
    lateinit var viewPagerAdapter: ViewPagerAdapter
    // Stays empty unless the item-group request succeeds with at least one group; then it holds
    // the first group's code.
    var groupCode: String = ""
    // Built on first use and kept, so its click listeners are attached once only.
    var sortByDialog: Dialog? = null
    var sortBy: Int = 0 // 1 --> Popularity 2-->Recently Added 3-->Price Low To High 4-->Price High To Low
    var filterDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sub_category)

        // On Android 8.1 and above the whole window, descendants included, is excluded from
        // autofill.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // The view model must exist and the extras must be read before the request chain starts,
        // since accessCategoryItem uses both.
        attachViewModel()
        initView()
        getBundleDetails()
        accessCategoryItem()
        prepareClickListener()
    }

    // Starts the chain. Each outcome (success, failure code, or null) goes on to the subcategory
    // request; only a success with groups changes groupCode.
    private fun accessCategoryItem() {
        showProgress()
        val userEmail = appPreferenceManager.userEmail
        val categoryId = categoriesModel!!.categoryId

        productSubCategoryViewModel.accessCategoryItems(userEmail, categoryId, categoriesModel!!.DBID)
            .observe(this, { categoryItems ->
                if (categoryItems != null) {
                    // A resultCode of 1 is the only value treated as success.
                    if (categoryItems.resultCode == 1) {
                        if (categoryItems.itemGroups.isNotEmpty()) {
                            groupCode = categoryItems.itemGroups.get(0).groupCode
                        }
                        accessSubCategory()
                    } else {
                        accessSubCategory()
                    }
                } else {
                    accessSubCategory()
                }
            })
    }

    private fun getBundleDetails() {
        intent.extras?.let { bundle ->
            if (bundle.containsKey("category")) {
                categoriesModel = bundle.getSerializable("category") as CategoriesModel
            }
        }
    }

    // Requests the category's products with the current groupCode and DBID, leaving the other
    // criteria empty. On success it stores the list and builds the pager. On any failure the
    // progress is dismissed and no pages are built.
    private fun accessAllProducts() {
        showProgress()
        val userEmail = appPreferenceManager.userEmail
        val categoryId = categoriesModel!!.categoryId

        productSubCategoryViewModel.accessProducts(
            userEmail,
            categoryId,
            "",
            "",
            groupCode,
            categoriesModel!!.DBID,
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        ).observe(this, { itemList ->
            if (itemList != null) {
                if (itemList.resultCode == 1) {
                    // itemsList is dereferenced with !!, so a success with no list throws here.
                    products = itemList.itemsList!!
                    dismissProgress()
                    initViewPager()
                } else {
                    dismissProgress()
                }
            } else {
                dismissProgress()
            }
        })
    }

    // Requests one subcategory column, "1" by default. A failure or null response skips straight
    // to the product request, so the pager is still built with whatever names were already
    // gathered.
    private fun accessSubCategory(columnNo: String = "1") {
        showProgress()
        val userEmail = appPreferenceManager.userEmail

        productSubCategoryViewModel.accessSubCategories(
            userEmail,
            columnNo,
            categoriesModel!!.categoryId,
            "",
            "",
            "",
            "",
            ""
        ).observe(this, { productSubCategoryModels ->

            if (columnNo == "1") {
                // Column 1 starts a fresh list; column 2 appends to what column 1 left.
                subCategories = arrayListOf()
            }

            if (productSubCategoryModels != null) {

                if (productSubCategoryModels.resultCode == 1) {
                    prepareSubCategories(columnNo, productSubCategoryModels)
                } else {
                    dismissProgress()
                    accessAllProducts()
                }
            } else {
                dismissProgress()
                accessAllProducts()
            }
        })
    }

    // Adds this column's names, then decides the next step. If a column returns more or fewer than
    // one entry, column 1 leads to column 2 and column 2 leads to products. A single entry leads
    // straight to products. For example, column 1 with three names requests column 2; column 1
    // with one name skips column 2.
    private fun prepareSubCategories(
        columnNo: String,
        productSubCategoryModels: ProductSubCategoriesModel
    ) {
        if (productSubCategoryModels.lU_SubCategory.isNotEmpty())
        {
            //Handle subcategories
            for (i in 0 until productSubCategoryModels.lU_SubCategory.size) {

                //If data exists in the variable
                if (productSubCategoryModels.lU_SubCategory.get(i).U_SubCategory.trim()
                        .isNotEmpty()
                ) {

                    //Check if sub category is not already added
                    if (!subCategories.contains(
                            productSubCategoryModels.lU_SubCategory.get(i).U_SubCategory.trim()
                        )
                    ) {
                        // The duplicate check uses the trimmed name, but the name is added as
                        // received.
                        subCategories.add(productSubCategoryModels.lU_SubCategory.get(i).U_SubCategory)
                    }
                }
            }

            if (productSubCategoryModels.lU_SubCategory.size != 1) {
                //Access next subcategory
                if (columnNo == "1") {
                    accessSubCategory("2")
                } else {
                    accessAllProducts()
                }
            } else {
                accessAllProducts()
            }
        } else {
            // An empty list has no next column, so the products load.
            accessAllProducts()
        }
    }

    private fun prepareClickListener() {
        tvSortBy.setOnClickListener {
            showSortByDialog()
        }

        tvFilter.setOnClickListener {
            showFilterDialog()
        }
    }

    // Shows the sort choices. Apply maps the checked radio button to sortBy 1 to 4 and re-sorts
    // the pages. With no button checked, sortBy keeps its old value.
    private fun showSortByDialog() {
        if (sortByDialog == null) {
            sortByDialog = Dialog(this)
            sortByDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            sortByDialog!!.setContentView(R.layout.dialog_sort_by)

            sortByDialog!!.findViewById<Button>(R.id.btnApplySort).setOnClickListener {
                when (sortByDialog!!.findViewById<RadioGroup>(R.id.rgSortBy).checkedRadioButtonId) {
                    sortByDialog!!.findViewById<RadioButton>(R.id.rbSortByPopularity).id -> {
                        sortBy = 1
                    }

                    sortByDialog!!.findViewById<RadioButton>(R.id.rbRecentlyAdded).id -> {
                        sortBy = 2
                    }

                    sortByDialog!!.findViewById<RadioButton>(R.id.rbPriceLowToHigh).id -> {
                        sortBy = 3
                    }

                    sortByDialog!!.findViewById<RadioButton>(R.id.rbPriceHighToLow).id -> {
                        sortBy = 4
                    }
                }
                updateFilterResults()
                sortByDialog!!.dismiss()
            }

            sortByDialog!!.findViewById<Button>(R.id.btnCancelSort).setOnClickListener {
                sortByDialog!!.dismiss()
            }
        }
        // Each time the dialog opens, it re-checks the button for the last applied sort. With
        // sortBy still 0, the radios are left as they were.
        when (sortBy) {
            1 -> {
                sortByDialog!!.findViewById<RadioButton>(R.id.rbSortByPopularity).isChecked = true
            }

            2 -> {
                sortByDialog!!.findViewById<RadioButton>(R.id.rbRecentlyAdded).isChecked = true
            }

            3 -> {
                sortByDialog!!.findViewById<RadioButton>(R.id.rbPriceLowToHigh).isChecked = true
            }

            4 -> {
                sortByDialog!!.findViewById<RadioButton>(R.id.rbPriceHighToLow).isChecked = true
            }
        }
        sortByDialog!!.show()
    }

    // Shows the price-band check boxes. Apply rebuilds filterList from scratch out of the ticked
    // boxes and re-filters the pages.
    private fun showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = Dialog(this)
            filterDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            filterDialog!!.setContentView(R.layout.dialog_filter)

            filterDialog!!.findViewById<Button>(R.id.btnApply).setOnClickListener {
                filterList = arrayListOf()
                if (filterDialog!!.findViewById<CheckBox>(R.id.cbFilterOne).isChecked) {
                    filterList.add(21)
                }
                if (filterDialog!!.findViewById<CheckBox>(R.id.cbFilterTwo).isChecked) {
                    filterList.add(22)
                }
                if (filterDialog!!.findViewById<CheckBox>(R.id.cbFilterThree).isChecked) {
                    filterList.add(23)
                }
                if (filterDialog!!.findViewById<CheckBox>(R.id.cbFilterFour).isChecked) {
                    filterList.add(24)
                }

                updateFilterResults()
                filterDialog!!.dismiss()
            }

            filterDialog!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                filterDialog!!.dismiss()
            }
        }

        // Boxes are cleared and re-ticked from filterList on every opening, so ticks from a
        // cancelled session are discarded.
        filterDialog!!.apply {
            findViewById<CheckBox>(R.id.cbFilterOne).isChecked = false
            findViewById<CheckBox>(R.id.cbFilterTwo).isChecked = false
            findViewById<CheckBox>(R.id.cbFilterThree).isChecked = false
            findViewById<CheckBox>(R.id.cbFilterFour).isChecked = false

            for(i in filterList) {
                when(i) {
                    21 -> {
                        findViewById<CheckBox>(R.id.cbFilterOne).isChecked = true
                    }

                    22 -> {
                        findViewById<CheckBox>(R.id.cbFilterTwo).isChecked = true
                    }

                    23 -> {
                        findViewById<CheckBox>(R.id.cbFilterThree).isChecked = true
                    }

                    24 -> {
                        findViewById<CheckBox>(R.id.cbFilterFour).isChecked = true
                    }
                }
            }
        }

        filterDialog!!.show()

    }

    // Index of the next page to update in the updatePageProducts walk.
    var currentPage: Int = 0
    private fun updateFilterResults() {
        // Before the pages are built (products still loading, or their load failed) there is
        // nothing to re-apply.
        if (!this::viewPagerAdapter.isInitialized || viewPagerAdapter.count == 0) return
        showProgress()
        // The walk always restarts at page 0, so each page is recomputed from its own full product
        // list.
        currentPage = 0
        updatePageProducts()
    }

    // Re-applies filter and sort to each page, one after another
    private fun updatePageProducts() {
        // instantiateItem returns the fragment the adapter already holds for this page, or creates
        // it. For example, with three pages this runs for pages 0, 1 and 2, then dismisses the
        // progress.
        var productSubCategoryFragmentPager = (viewPagerAdapter.instantiateItem(vpProductCategory, currentPage) as ProductSubCategoryFragmentPager)

        productSubCategoryFragmentPager.filteredProduct.clear()
        // The page's unfiltered products are the input each time, so filters never stack on an
        // earlier result.
        productSubCategoryFragmentPager.filteredProduct.addAll(prepareFilterSortByProducts(productSubCategoryFragmentPager.products))
        productSubCategoryFragmentPager.prepareProducts(productSubCategoryFragmentPager.filteredProduct, true)

        currentPage++
        if (currentPage < viewPagerAdapter.count) {
            updatePageProducts()
        } else {
            dismissProgress()
        }
    }

    // Tab index the user picked while the hidden first tab was still present.
    var tabSelectedPosition: Int = 0
    // Set once the first tab selection has rebuilt the pager, so the rebuild happens only once.
    var isTabReset: Boolean = false
    // Builds the adapter and tabs from the current subCategories and products. On the first build
    // the first tab is hidden and paging is blocked until a tab is tapped. That first tap removes
    // the first name and rebuilds with isFirstTime false.
    fun initViewPager(isFirstTime: Boolean = true) {
        //Initialize View Pager
        viewPagerAdapter = ViewPagerAdapter(
            subCategories,
            categoriesModel!!,
            groupCode,
            products,
            supportFragmentManager
        )
        vpProductCategory.adapter = viewPagerAdapter

        //Initialize TabLayout
        tlProductCategory.setupWithViewPager(vpProductCategory)
        if(isFirstTime) {
            // The TabLayout's first child is the strip holding one view per tab; hiding its first
            // child hides tab 0.
            val tabStrip = tlProductCategory.getChildAt(0) as ViewGroup
            tabStrip.getChildAt(0).hide()
            vpProductCategory.disableScroll(true)
            vpProductCategory.invalidate()
        } else {
            // After the first name is removed, each remaining tab sits one index lower. For
            // example, picking tab 2 selects tab 1 in the rebuilt pager, which holds the same
            // name. An index of 0 stays 0.
            tlProductCategory.getTabAt(if(tabSelectedPosition == 0) this.tabSelectedPosition else --this.tabSelectedPosition)!!.select()
        }

        //Drop the hidden first tab once a tab is selected
        tlProductCategory.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // A listener is added on each build. Only a listener from a first build, before
            // isTabReset is set, acts, so later selections do not rebuild.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if(isFirstTime && !isTabReset) {
                    isTabReset = true
                    vpProductCategory.disableScroll(false)
                    vpProductCategory.invalidate()
                    // subCategories is the same list object the adapter holds, so this also drops
                    // the name from the adapter's pages.
                    subCategories.removeAt(0)
                    tabSelectedPosition = tab!!.position
                    initViewPager(false)
                }
            }
        })

        if(subCategories.isNullOrEmpty()) {
            tlProductCategory.hide()
        } else {
            tlProductCategory.show()
        }

        // More than three tabs scroll; three or fewer share the width.
        if(subCategories.size > 3) {
            tlProductCategory.tabMode = TabLayout.MODE_SCROLLABLE
        }
        else {
            tlProductCategory.tabMode = TabLayout.MODE_FIXED
        }
    }

    private fun initView() {
        toolbar.title = getString(R.string.product)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun attachViewModel() {
        productSubCategoryViewModel =
            ViewModelProvider(this).get(ProductSubCategoryViewModel::class.java)
    }

    // Turns the subcategory names and the full product list into pages. Each name gets the
    // products tagged with it, and an extra "Other" page holds the untagged products.
    class ViewPagerAdapter(
        var subCategories: ArrayList<String>,
        private var categoriesModel: CategoriesModel,
        var groupCode: String,
        var products: ArrayList<Products>,
        manager: FragmentManager
    ) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The position one past the last name, or the single page when there are no names, gets an
         * empty subcategory and so the untagged products. For example, with names [A, B], position
         * 2 yields the "Other" page.
         */
        override fun getItem(position: Int): Fragment {
            var subCategory: String =
                if ((subCategories.isNullOrEmpty() && products.isNotEmpty()) || subCategories.size == position) "" else subCategories[position]
            var catProducts: ArrayList<Products> = if(subCategory.isNullOrEmpty())
                getOtherProducts(products)
            else
                getSubCategoryProducts(subCategory, products)
            return ProductSubCategoryFragmentPager.newInstance(
                subCategory,
                categoriesModel,
                groupCode,
                catProducts
            )
        }

        override fun getCount(): Int {
            // If there are no names but there are products, there is 1 page. Otherwise there is
            // one page per name, plus one if any product has all four subcategory fields empty.
            // For example, names [A, B] plus one untagged product give 3 pages.
            return if(subCategories.isNullOrEmpty() && products.isNotEmpty()) 1 else if(getOtherProducts(products).isNullOrEmpty()) subCategories.size else subCategories.size + 1
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if(subCategories.isNullOrEmpty() && products.isNotEmpty()) "" else if(subCategories.size == position) "Other" else subCategories[position]
        }

        // Pages are kept by this id; by position, the rebuilt pager (first tab dropped) showed each tab the page of the tab before it.
        override fun getItemId(position: Int): Long = getPageTitle(position).hashCode().toLong()

        /**
         * A product matches if any of its four subcategory fields equals the name exactly; with an
         * empty name every product is returned.
         */
        private fun getSubCategoryProducts(subCategory: String, products: ArrayList<Products>): ArrayList<Products> {
            var filteredProducts: ArrayList<Products> = arrayListOf()

            if(subCategory.isNotEmpty()) {
                for (i in 0 until products.size) {
                    if (products[i].subCategory1.equals(subCategory) || products[i].subCategory2.equals(
                            subCategory
                        ) || products[i].subCategory3.equals(subCategory) || products[i].subCategory4.equals(
                            subCategory
                        )
                    ) {
                        filteredProducts.add(products[i])
                    }
                }
            } else {
                filteredProducts.addAll(products)
            }

            return filteredProducts
        }

        /**
         * Keeps only the products whose four subcategory fields are all null or empty.
         */
        private fun getOtherProducts(products: ArrayList<Products>): ArrayList<Products> {
            var filteredProducts: ArrayList<Products> = arrayListOf()

            for (i in 0 until products.size) {
                if(products[i].subCategory1.isNullOrEmpty() && products[i].subCategory2.isNullOrEmpty() && products[i].subCategory3.isNullOrEmpty() && products[i].subCategory4.isNullOrEmpty()) {
                    filteredProducts.add(products[i])
                }
            }

            return filteredProducts
        }
    }

    // Updates the badge on the cart item's layered icon. It reuses the badge layer if it is
    // already a NotificationCountDrawable, or else puts a new one in. This does nothing while menu
    // is still null, before the menu is created.
    fun setCount(context: Context, count: String) {
        menu?.let { menu ->
            var menuItem: MenuItem = menu.findItem(R.id.action_cart)
            var icon: LayerDrawable = menuItem.icon as LayerDrawable
            var badge: Drawable? = icon.findDrawableByLayerId(R.id.ic_follower_count)
            var notificationCountDrawable: NotificationCountDrawable
            if (badge is NotificationCountDrawable) {
                notificationCountDrawable = badge
            } else {
                notificationCountDrawable = NotificationCountDrawable(context)
            }
            notificationCountDrawable.setCount(count)
            // mutate gives this icon its own drawable state, so changing the layer does not alter
            // other uses of the same icon resource.
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, notificationCountDrawable)
        }
    }

    // Same steps as setCount, applied to the notification item's icon.
    fun setNotificationCount(context: Context, count: String) {
        menu?.let { menu ->
            var menuItem: MenuItem = menu.findItem(R.id.action_notification)
            var icon: LayerDrawable = menuItem.icon as LayerDrawable
            var badge: Drawable? = icon.findDrawableByLayerId(R.id.ic_follower_count)
            var notificationCountDrawable: NotificationCountDrawable
            if (badge is NotificationCountDrawable) {
                notificationCountDrawable = badge
            } else {
                notificationCountDrawable = NotificationCountDrawable(context)
            }
            notificationCountDrawable.setCount(count)
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, notificationCountDrawable)
        }
    }

    // Set when the options menu is created or prepared; the badge setters read it.
    var menu: Menu? = null
    // Returns a new list built from the current filterList and sortBy; the input list is not
    // modified.
    fun prepareFilterSortByProducts(catProducts: ArrayList<Products>): ArrayList<Products> {
        var filteredProducts: ArrayList<Products> = arrayListOf()

        // Checked price bands are ORed. A product is kept if it falls in any of them: 21 is under
        // 100, 22 is 100 to 500 inclusive, 23 is over 500 up to 5000, 24 is over 5000. The
        // bands do not overlap, so no product is added twice. Results come out grouped by band,
        // not in input order. price!! throws if a product has no price while a filter is on.
        if(filterList.isNotEmpty()) {
            if(filterList.contains(21)) {
                for(i in 0 until catProducts.size) {
                    if(catProducts.get(i).price!! < 100) {
                        filteredProducts.add(catProducts.get(i))
                    }
                }
            }
            if(filterList.contains(22)) {
                for(i in 0 until catProducts.size) {
                    if(catProducts.get(i).price!! in 100.0..500.0) {
                        filteredProducts.add(catProducts.get(i))
                    }
                }
            }
            if(filterList.contains(23)) {
                for(i in 0 until catProducts.size) {
                    if(catProducts.get(i).price!! > 500 && catProducts.get(i).price!! <= 5000) {
                        filteredProducts.add(catProducts.get(i))
                    }
                }
            }
            if(filterList.contains(24)) {
                for(i in 0 until catProducts.size) {
                    if(catProducts.get(i).price!! > 5000) {
                        filteredProducts.add(catProducts.get(i))
                    }
                }
            }
        } else {
            filteredProducts.addAll(catProducts)
        }

        // Sorting happens after filtering. For example, prices [50, 600, 200] with bands 21 and 23
        // give [50, 600], and sortBy 4 turns that into [600, 50]. A sortBy of 0 keeps the filtered
        // order.
        return when(sortBy) {
            1 -> {
                //Popularity
                ArrayList(filteredProducts.sortedByDescending { products ->  products.itemPopular })
            }

            2 -> {
                //Recently Added
                ArrayList(filteredProducts.sortedByDescending { products -> products.createDate })
            }

            3 -> {
                ArrayList(filteredProducts.sortedBy { products -> products.price })
            }

            4 -> {
                ArrayList(filteredProducts.sortedByDescending { products -> products.price })
            }

            else -> {
                filteredProducts
            }
        }
    }

    // Refreshes both badges from stored counts whenever the screen returns; before the menu
    // exists, both calls do nothing.
    override fun onResume() {
        super.onResume()
        setCount(this, appPreferenceManager.cartCount)
        setNotificationCount(this, appPreferenceManager.notificationCount)
    }

    // Only the cart count is set here; the notification count is set on resume or after returning
    // from the notifications screen.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_home, menu)
        this.menu = menu
        setCount(this, appPreferenceManager.cartCount)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_cart) {
            // A negative request code means no result is delivered back for the cart screen.
            startActivityForResult(Intent(this, MyCartActivity::class.java), -1, null)
        } else if(item.itemId == R.id.action_notification) {
            // Request code 203 is what onActivityResult checks to refresh the notification badge.
            startActivityForResult(Intent(this, NotificationsActivity::class.java), 203, null)
        }
        return true
    }

    // While the current page's search card is visible, back hides it instead of leaving. Any
    // exception, such as the pager not yet being built or the page having no view, falls back to
    // the default back behaviour.
    override fun onBackPressed() {
        try {
            var currentPageFragment = (viewPagerAdapter.instantiateItem(vpProductCategory, vpProductCategory.currentItem) as ProductSubCategoryFragmentPager)
            if (currentPageFragment.view!!.findViewById<CardView>(R.id.cvSearchDetail).visibility == View.VISIBLE) {
                currentPageFragment.view!!.findViewById<CardView>(R.id.cvSearchDetail).hide()
            } else {
                super.onBackPressed()
            }
        } catch (e : Exception) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The badge refreshes only when the notifications screen returns RESULT_OK.
        if(requestCode == 203 && resultCode == RESULT_OK) {
            setNotificationCount(this, appPreferenceManager.notificationCount)
        }
    }
}
