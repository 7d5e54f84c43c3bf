/*
 * Shows one product category as a paged two-column grid, with up to four rows of nested
 * sub-category chips above it, plus search, sort and price filters. On start it reads the category
 * from the intent, loads the level-one sub-categories, then the category's item groups, and then
 * products one group at a time. Choosing a chip switches product loading to sub-category queries
 * through accessAllProducts. Every server call goes through ProductSubCategoryViewModel and is
 * observed here, and every result ends in prepareProducts, which owns the single grid adapter and
 * its scroll listener. Shared fields hold the paging window, the full list in products, the search
 * list in searchProducts, and the sort and filter choices that getFilteredSortByProducts applies
 * on the client.
 */
package com.calneno.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.showToast
import com.google.gson.Gson
import com.calneno.R
import com.calneno.adapter.ProductsListAdapter
import com.calneno.adapter.SubCategoryAdapter
import com.calneno.adapter.SubCategoryCategoryAdapter
import com.calneno.base.BaseActivity
import com.calneno.customviews.materialsearchview.MaterialSearchView
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.CategoriesModel
import com.calneno.model.CategoryItems
import com.calneno.model.ProductSubCategoriesModel
import com.calneno.model.Products
import com.calneno.utils.NotificationCountDrawable
import com.calneno.utils.PaginationScrollListener
import com.calneno.viewmodel.ProductSubCategoryViewModel
import kotlinx.android.synthetic.main.activity_product_sub_category_new.*

class ProductSubCategoryNewActivity : BaseActivity() {

    // Set in onCreateOptionsMenu and onPrepareOptionsMenu. While it is null, setCount and
    // setNotificationCount do nothing.
    var menu: Menu? = null
    // Set to false at the start of each search in main-category mode and to true once any item
    // group returns a page. While it is true, later pages are merged by itemCode instead of
    // replacing the list.
    var isSearchDataAvailable = false
    // Assigned in attachViewModel, which must run before any access* call.
    lateinit var productSubCategoryViewModel: ProductSubCategoryViewModel
    // Read from the "category" intent extra. Its categoryId and DBID go into every request, and
    // each request reads it with !!, so the extra must be present.
    private var categoriesModel: CategoriesModel? = null

    //PAGINATION
    var isLoading = false
    // Only read through the scroll listener's isLastPage property.
    var isLastPage = false
    // Created in initView. prepareProducts passes it to PaginationScrollListener with !!, so
    // initView must run before the first list is shown.
    var gridLayoutManager: GridLayoutManager? = null
    // True when the last page came back with exactly 50 items. The scroll listener uses it to
    // choose between asking for another page and moving on to the next item group.
    var isNextPageAvailable = false

    //Categories
    lateinit var levelOneCategoryAdapter: SubCategoryAdapter
    lateinit var levelTwoCategoryAdapter: SubCategoryCategoryAdapter
    lateinit var levelThreeCategoryAdapter: SubCategoryCategoryAdapter
    lateinit var levelFourCategoryAdapter: SubCategoryCategoryAdapter
    // Created on the first prepareProducts call and reused after that.
    var productListAdapter: ProductsListAdapter? = null
    // Level-one sub-category names, kept as the server sent them.
    var subCategories = ArrayList<String>()
    // Every product loaded for the current browse, unfiltered and unsorted. Filters and sort are
    // applied to a new list each time it is shown, so this list keeps server order.
    var products = ArrayList<Products>()

    //Search Products
    var searchProducts = ArrayList<Products>()

    //Items Category
    var categoryItems = ArrayList<CategoryItems>()
    // Index into categoryItems of the item group being paged. It is reset to 0 when a fresh load
    // or a new search starts.
    var categoryPosition = 0


    //Sub Category
    var selectedLevelTwoCategory = ""
    // The chosen chip at each level. Each is cleared whenever a chip at a higher level is picked
    // again.
    var selectedLevelThreeCategory = ""
    var selectedLevelFourCategory = ""
    // Chip lists for levels two to four, trimmed and without blank names, rebuilt from each
    // sub-category response.
    var levelTwoCategories = ArrayList<String>()
    var levelThreeCategories = ArrayList<String>()
    var levelFourCategories = ArrayList<String>()

    //Main Categories
    var isMainCategory = true

    //Selected Sub Category
    var subCategory = ""

    //FILTER
    var filterDialog: Dialog? = null

    //SORT
    var sortByDialog: Dialog? = null
    // 0 keeps server order, 1 sorts by popularity, 2 puts the newest first, 3 sorts price
    // ascending and 4 price descending, as applied in getFilteredSortByProducts.
    var sortBy = 0
    // Price-bucket codes 21 to 24 from the filter dialog. An empty list means no filter.
    var filterList = ArrayList<Int>()

    //SERVER PAGING
    var productFrom = "1"
    // Together with productFrom this is an inclusive, 1-based item range, sent as strings. Every
    // fresh load resets the pair to 1 and 50.
    var productTo = "50"
    // Added to productFrom to get productTo, so each window spans 50 items: a window starting at
    // 51 ends at 100.
    var pagePerItems = 49

    //Search Text
    var searchText = ""
    // Blocks a second product tap for 500 ms after a tap opens the details screen.
    var isEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sub_category_new)

        // From API 27, autofill is switched off for the whole view tree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        Log.e("category_received", "yes")
        // Order matters. The view model is needed by accessSubCategory, initView creates the
        // layout manager that prepareProducts needs, and getBundleDetails must set categoriesModel
        // before accessSubCategory reads it.
        attachViewModel()
        initView()
        getBundleDetails()
        accessSubCategory()
        prepareClickListener()
    }

    private fun prepareClickListener() {
        // The floating button and the sort label open the same dialog.
        fabSortBy.setOnClickListener {
            showSortByDialog()
        }


        tvSortBy.setOnClickListener {
            showSortByDialog()
        }

        tvFilter.setOnClickListener {
            showFilterDialog()
        }
    }

    // Builds the dialog once and reuses it. Each time it opens, it ticks the radio button for the
    // stored sortBy, so Cancel leaves the stored choice unchanged.
    private fun showSortByDialog() {
        if (sortByDialog == null) {
            sortByDialog = Dialog(this)
            sortByDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            sortByDialog!!.setContentView(R.layout.dialog_sort_by)

            sortByDialog!!.findViewById<Button>(R.id.btnApplySort).setOnClickListener {
                // Maps the checked button to a sortBy code, with Reset giving 0. If no button
                // matches, sortBy keeps its old value.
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

                    sortByDialog!!.findViewById<RadioButton>(R.id.rbReset).id -> {
                        sortBy = 0
                    }
                }
                // Sorts the full products list, not searchProducts, and replaces the grid with the
                // result.
                prepareProducts(getFilteredSortByProducts(products))
                sortByDialog!!.dismiss()
            }

            sortByDialog!!.findViewById<Button>(R.id.btnCancelSort).setOnClickListener {
                sortByDialog!!.dismiss()
            }
        }

        sortByDialog!!.apply {
            when (sortBy) {
                1 -> findViewById<RadioButton>(R.id.rbSortByPopularity).isChecked = true
                2 -> findViewById<RadioButton>(R.id.rbRecentlyAdded).isChecked = true
                3 -> findViewById<RadioButton>(R.id.rbPriceLowToHigh).isChecked = true
                4 -> findViewById<RadioButton>(R.id.rbPriceHighToLow).isChecked = true
                else -> findViewById<RadioButton>(R.id.rbReset).isChecked = true
            }

            show()
        }
    }

    // Like the sort dialog, this is built once. The boxes are rebuilt from filterList each time it
    // shows, so ticks changed and then cancelled are discarded.
    private fun showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = Dialog(this)
            filterDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            filterDialog!!.setContentView(R.layout.dialog_filter)

            filterDialog!!.findViewById<Button>(R.id.btnApply).setOnClickListener {
                // A new list is made on every Apply, so a code whose box was unticked is dropped.
                filterList = ArrayList()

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

                // Filters the full products list and shows it from the top.
                prepareProducts(getFilteredSortByProducts(products))
                filterDialog!!.dismiss()
            }

            filterDialog!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                filterDialog!!.dismiss()
            }
        }

        filterDialog!!.apply {
            // All boxes are cleared first, so only the codes still in filterList come back ticked.
            findViewById<CheckBox>(R.id.cbFilterOne).isChecked = false
            findViewById<CheckBox>(R.id.cbFilterTwo).isChecked = false
            findViewById<CheckBox>(R.id.cbFilterThree).isChecked = false
            findViewById<CheckBox>(R.id.cbFilterFour).isChecked = false

            if (filterList.contains(21)) {
                findViewById<CheckBox>(R.id.cbFilterOne).isChecked = true
            }

            if (filterList.contains(22)) {
                findViewById<CheckBox>(R.id.cbFilterTwo).isChecked = true
            }

            if (filterList.contains(23)) {
                findViewById<CheckBox>(R.id.cbFilterThree).isChecked = true
            }

            if (filterList.contains(24)) {
                findViewById<CheckBox>(R.id.cbFilterFour).isChecked = true
            }

            show()
        }
    }

    // Returns a new list built from catProducts and never modifies it. Filter codes select price
    // buckets: 21 is under 100, 22 is 100 to 500 inclusive, 23 is over 500 up to 5000, and 24
    // is above 5000. The buckets do not overlap, so a product is added at most once. With several
    // codes ticked, results come grouped by bucket in that order. An empty filterList keeps every
    // product.
    private fun getFilteredSortByProducts(catProducts: ArrayList<Products>): ArrayList<Products> {
        val filteredProducts = ArrayList<Products>()
        val sortedFilterProducts = ArrayList<Products>()

        if (filterList.isNotEmpty()) {
            if (filterList.contains(21)) {
                for (i in catProducts.indices) {
                    if (catProducts[i].getPrice() < 100.0) {
                        filteredProducts.add(
                            catProducts[i]
                        )
                    }
                }

            }

            if (filterList.contains(22)) {
                for (i in catProducts.indices) {
                    if (catProducts[i].getPrice() in 100.0..500.0) {
                        filteredProducts.add(
                            catProducts[i]
                        )
                    }
                }
            }

            if (filterList.contains(23)) {
                for (i in catProducts.indices) {
                    if (catProducts[i].getPrice() > 500.0 && catProducts[i].getPrice() <= 5000.0) {
                        filteredProducts.add(
                            catProducts[i]
                        )
                    }
                }
            }

            if (filterList.contains(24)) {
                for (i in catProducts.indices) {
                    if (catProducts[i].getPrice() > 5000.0) {
                        filteredProducts.add(
                            catProducts[i]
                        )
                    }
                }
            }
        } else {
            filteredProducts.addAll(catProducts)
        }

        // Sorting runs on the filtered list. Example: prices 600, 50 and 300 with codes 21 and 23
        // filter to 50, 600. sortBy 4 then gives 600, 50, while sortBy 0 keeps 50, 600 in bucket
        // order.
        when (sortBy) {
            1 -> {
                sortedFilterProducts.addAll(filteredProducts.sortedByDescending { it.itemPopular })
            }

            2 -> {
                sortedFilterProducts.addAll(filteredProducts.sortedByDescending { it.createDate })
            }

            3 -> {
                sortedFilterProducts.addAll(filteredProducts.sortedBy { it.getPrice() })
            }

            4 -> {
                sortedFilterProducts.addAll(filteredProducts.sortedByDescending { it.getPrice() })
            }

            else -> {
                sortedFilterProducts.addAll(filteredProducts)
            }
        }

        return sortedFilterProducts
    }

    // Only the "category" key is read. Without it, categoriesModel stays null. The model is
    // written to the error log as JSON.
    private fun getBundleDetails() {
        intent.extras?.let { bundle ->
            if (bundle.containsKey("category")) {
                categoriesModel = bundle.getSerializable("category") as CategoriesModel
                Log.e("categoryData", Gson().toJson(categoriesModel))
            }
        }
    }

    // First step of the startup chain. It asks for the column 1 sub-categories of the category
    // with no deeper filter and, on success, moves on to accessCategoryItems.
    private fun accessSubCategory() {
        showProgress()

        // Apostrophes are doubled before sending, so men's becomes men''s. The same is done to
        // every category and sub-category string sent below.
        productSubCategoryViewModel.accessSubCategories(
            email = appPreferenceManager.userEmail,
            ColumnNo = "1",
            Category = categoriesModel!!.categoryId.replace("'", "''"),
            ItmsGrpCod = "",
            SubCategory1 = "",
            SubCategory2 = "",
            SubCategory3 = "",
            SubCategory4 = ""
        ).observe(this) { model ->

            subCategories = ArrayList()
            // A null model or a failed result only closes the progress. The level-one row is not
            // drawn and no products are loaded.
            if (model != null && model.resultCode == 1) {
                prepareSubCategories(model)
                accessCategoryItems()
            } else {
                dismissProgress()
            }
        }
    }

    // Second step: fetches the category's item groups. accessMainCategoryProducts later queries
    // each group on its own. A failure here shows a toast and stops the chain.
    private fun accessCategoryItems() {
        showProgress()
        productSubCategoryViewModel.accessCategoryItems(
            email = appPreferenceManager.userEmail,
            Category = categoriesModel!!.categoryId.replace("'", "''"),
            DBID = categoriesModel!!.DBID
        ).observe(this) { model ->
            if (model != null && model.resultCode == 1) {
                // Groups with a blank category name are dropped, and products are then loaded
                // group by group starting at index 0. An empty itemGroups, or no group left,
                // leaves the product list as it was and only closes the progress.
                if (model.itemGroups.isNotEmpty()) {
                    categoryItems = ArrayList()
                    for (i in model.itemGroups.indices) {
                        if (model.itemGroups[i].Category.trim().isNotEmpty()) {
                            categoryItems.add(model.itemGroups[i])
                        }
                    }

                    categoryPosition = 0
                    if (categoryItems.isNotEmpty()) accessMainCategoryProducts() else dismissProgress()
                } else {
                    dismissProgress()
                }
            } else {
                dismissProgress()
                showToast("Something went wrong")
            }
        }
    }

    // Loads products filtered by the chosen sub-categories instead of by item group. It is used
    // once a level-one chip is picked, and for searches in that mode. Whether a call is a first
    // page or an added page depends only on productFrom being "1".
    private fun accessAllProducts(
        subCategory1: String = "",
        subCategory2: String = "",
        subCategory3: String = "",
        subCategory4: String = "",
        search: String = ""
    ) {

        // An unsearched first page shows the full progress. Later pages show the adapter's
        // load-more row instead and reset the sort choice to 0. A searched first page shows
        // neither.
        if (search.isEmpty()) {
            if (productFrom == "1") {
                showProgress()
            } else {
                sortBy = 0
                productListAdapter?.showLoadMore()
            }
        } else {
            if (productFrom != "1") {
                productListAdapter?.showLoadMore()
            }
        }
        productSubCategoryViewModel.accessProducts(
            email = appPreferenceManager.userEmail,
            CategoryId = categoriesModel!!.categoryId.replace("'", "''"),
            ItemPopular = "",
            ItemName = search,
            ItemGroup = "",
            DBID = categoriesModel!!.DBID,
            SubCategory1 = subCategory1.replace("'", "''"),
            SubCategory2 = subCategory2.replace("'", "''"),
            SubCategory3 = subCategory3.replace("'", "''"),
            SubCategory4 = subCategory4.replace("'", "''"),
            ProductFrom = productFrom,
            ProductTo = productTo,
            NewArrival = ""
        ).observe(this) { model ->
            try {
                if (model != null && model.resultCode == 1) {
                    var firstPage = false
                    // A first page replaces the working list and later pages add to it. Unsearched
                    // results go to products and searched ones to searchProducts.
                    if (productFrom == "1") {
                        firstPage = true
                        if (search.isEmpty()) {
                            products = model.itemsList
                        } else {
                            searchProducts = model.itemsList
                        }
                    } else {
                        if (search.isEmpty()) {
                            products.addAll(model.itemsList)
                        } else {
                            searchProducts.addAll(model.itemsList)
                        }
                    }

                    if (search.isEmpty()) {
                        // Unsearched results are shown through the current filter and sort. Search
                        // results are shown as received.
                        prepareProducts(getFilteredSortByProducts(products), firstPage)
                    } else {
                        prepareProducts(searchProducts, firstPage)
                    }
                    dismissProgress()
                    // A full page of 50 means more may follow. For example, a 50-item page keeps
                    // paging on, while a 37-item page stops it.
                    isNextPageAvailable = model.itemsList.size == 50
                } else {
                    // On failure, a first page clears the list so the empty view shows. A later
                    // page keeps what was already loaded.
                    if (search.isEmpty()) {
                        if (productFrom == "1")
                            products = ArrayList()

                        prepareProducts(getFilteredSortByProducts(products))
                    } else {
                        if (productFrom == "1")
                            searchProducts = ArrayList()

                        prepareProducts(searchProducts)
                    }
                    dismissProgress()
                    isNextPageAvailable = false
                }

                // Lets the scroll listener ask for the next page again.
                isLoading = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Loads one page of the item group at categoryPosition, with the search text as item name and
    // no sub-category filter. categoryItems must hold that index, and every caller checks this
    // first. A success stays on this group and leaves further pages to the scroll listener. A
    // failure or null answer moves on through prepareNextMainCategoryProducts, so empty groups are
    // skipped in a chain of calls.
    private fun accessMainCategoryProducts() {
        if (searchText.isEmpty()) {
            if (categoryPosition == 0 && productFrom == "1") {
                showProgress()
            } else {
                sortBy = 0
                productListAdapter?.showLoadMore()
            }
        } else {
            if (productFrom != "1") {
                productListAdapter?.showLoadMore()
            }
        }
        productSubCategoryViewModel.accessProducts(
            email = appPreferenceManager.userEmail,
            CategoryId = categoriesModel!!.categoryId.replace("'", "''"),
            ItemPopular = "",
            ItemName = searchText,
            ItemGroup = categoryItems[categoryPosition].groupCode,
            DBID = categoriesModel!!.DBID,
            SubCategory1 = "",
            SubCategory2 = "",
            SubCategory3 = "",
            SubCategory4 = "",
            ProductFrom = productFrom,
            ProductTo = productTo,
            NewArrival = ""
        ).observe(this) { model ->
            try {
                if (model != null) {
                    if (model.resultCode == 1) {
                        // Only page one of group 0 counts as a fresh load: it replaces products
                        // and scrolls to the top. Every later page or group is added without
                        // moving the list.
                        val firstPage = categoryPosition == 0 && productFrom == "1"
                        if (searchText.isEmpty()) {
                            if (categoryPosition == 0 && productFrom == "1") {
                                products = model.itemsList
                            } else {
                                products.addAll(model.itemsList)
                            }
                            prepareProducts(getFilteredSortByProducts(products), firstPage)
                        } else {
                            // The first answer with data replaces the list seeded from the
                            // unsearched products, whichever group it comes from.
                            if (!isSearchDataAvailable) {
                                searchProducts = model.itemsList
                            } else {
                                // Each incoming item is checked against the whole searchProducts
                                // list, and one whose itemCode is already there is skipped.
                                // Holding A and B and receiving B and C adds only C.
                                for (i in model.itemsList.indices) {
                                    var itemExist = false
                                    for (j in searchProducts.indices) {
                                        if (model.itemsList[i].itemCode == searchProducts[j].itemCode) {
                                            itemExist = true
                                        }
                                    }
                                    if (!itemExist) searchProducts.add(model.itemsList[i])
                                }
                            }
                            isSearchDataAvailable = true
                            prepareProducts(searchProducts, firstPage)
                        }
                        // The same 50-item rule as in accessAllProducts, applied to the current
                        // group only.
                        isNextPageAvailable = model.itemsList.size == 50
                        dismissProgress()
                    } else {
                        isNextPageAvailable = false
                        prepareNextMainCategoryProducts()
                    }
                } else {
                    isNextPageAvailable = false
                    prepareNextMainCategoryProducts()
                }

                isLoading = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Moves to the next item group and restarts paging at 1 to 50 for it. Once the groups run out,
    // or outside main-category mode, it shows what has been gathered without scrolling and closes
    // the progress.
    private fun prepareNextMainCategoryProducts() {
        categoryPosition++
        productFrom = "1"
        productTo = "50"
        if (isMainCategory && categoryItems.size > categoryPosition) {
            accessMainCategoryProducts()
        } else {
            if (searchText.isEmpty()) {
                prepareProducts(getFilteredSortByProducts(products), false)
            } else {
                // A search that never got data shows an empty list instead of the unsearched
                // products it was seeded with.
                if (!isSearchDataAvailable) {
                    searchProducts = ArrayList()
                }
                prepareProducts(searchProducts, false)
            }
            dismissProgress()
        }
    }

    // The single place that shows a list. The first call builds the adapter and the scroll
    // listener, and later calls hand the new list to the adapter. moveToTop is false for added
    // pages, so the grid keeps its scroll position.
    private fun prepareProducts(
        filteredProduct: ArrayList<Products>,
        moveToTop: Boolean = true
    ) {
        try {
            if (rvProducts.adapter == null) {
                productListAdapter = ProductsListAdapter(
                    this,
                    "product_category",
                    filteredProduct,
                    object : ProductsListAdapter.OnClickListener {
                        override fun onClick(itemData: ArrayList<Products>, position: Int) {
                            if (isEnabled) {
                                isEnabled = false
                                // Tap lock: the flag is set back on the main thread after 500 ms.
                                Handler().postDelayed({
                                    isEnabled = true
                                }, 500)
                                val intent = Intent(
                                    this@ProductSubCategoryNewActivity,
                                    ProductDetailsActivity::class.java
                                )
                                // The tapped item is passed as a Parcelable under "product".
                                intent.putExtra("product", itemData[position] as Parcelable)
                                // A negative request code starts the screen without delivering a
                                // result to onActivityResult.
                                startActivityForResult(intent, -1, null)
                            }
                        }

                        override fun onClickAddToCart(itemData: ArrayList<Products>, position: Int) {
                            // The cart badge is refreshed from the stored cart count right after
                            // adding.
                            addToCart(itemData[position])
                            setCount(
                                this@ProductSubCategoryNewActivity, appPreferenceManager.cartCount
                            )
                        }
                    }
                )

                rvProducts.adapter = productListAdapter
                rvProducts.addOnScrollListener(object :
                    PaginationScrollListener(gridLayoutManager!!) {
                    // isLoading is set first. The listener reads it through the isLoading property
                    // below.
                    override fun onLoadMore() {
                        this@ProductSubCategoryNewActivity.isLoading = true
                        // In main-category mode, paging uses fixed windows per group, and a
                        // used-up group leads on to the next one. In sub-category mode, the next
                        // window starts after the items already held.
                        if (isMainCategory) {
                            if (isNextPageAvailable) {

                                // Server paging is 1-based and inclusive. The list also holds the
                                // earlier item groups' products, so the next page starts after the
                                // last one asked for: 51 to 100 after 1 to 50, because productTo
                                // is productFrom plus pagePerItems (49).
                                productFrom = (productTo.toInt() + 1).toString()
                                productTo = (productFrom.toInt() + pagePerItems).toString()

                                accessMainCategoryProducts()
                            } else {
                                prepareNextMainCategoryProducts()
                            }
                        } else {
                            if (isNextPageAvailable) {

                                if (searchText.isEmpty()) {
                                    // With 50 products held, the next request asks for 51 to 100.
                                    // The size of the unfiltered products list is used, not the
                                    // size of the list on screen.
                                    productFrom = (products.size + 1).toString()
                                    productTo = (productFrom.toInt() + pagePerItems).toString()
                                } else {
                                    productFrom = (searchProducts.size + 1).toString()
                                    productTo = (productFrom.toInt() + pagePerItems).toString()
                                }

                                accessAllProducts(
                                    subCategory,
                                    selectedLevelTwoCategory,
                                    selectedLevelThreeCategory,
                                    selectedLevelFourCategory,
                                    searchText
                                )
                            }
                        }
                    }

                    // Both flags are read live from the activity fields.
                    override val isLastPage: Boolean
                        get() = this@ProductSubCategoryNewActivity.isLastPage
                    override val isLoading: Boolean
                        get() = this@ProductSubCategoryNewActivity.isLoading

                    // The sort button hides while scrolling down and comes back when scrolling up.
                    override fun onScrollUp() {
                        if (!fabSortBy.isShown) {
                            fabSortBy.show()
                        }
                    }

                    override fun onScrollDown() {
                        if (fabSortBy.isShown) {
                            fabSortBy.hide()
                        }
                    }
                })
            } else {
                // Later calls reuse the adapter and pass it the category tag together with the new
                // list.
                productListAdapter!!.notifyDataSetChanged("product_category", filteredProduct)
            }

            // An empty list shows the no-products view. A non-empty list hides it and, when
            // moveToTop is set, scrolls to the first item.
            if (filteredProduct.isNotEmpty()) {
                clNoProducts.hide()
                if (moveToTop) {
                    rvProducts.smoothScrollToPosition(0)
                }
            } else {
                clNoProducts.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fetches the sub-category names for column level, filtered by the choices above it, then
    // reloads products for those choices. level is 2, 3 or 4; any other value sends empty deeper
    // filters.
    private fun accessSubCategoryCategory(level: Int = 2) {
        showProgress()

        var level2: String = ""
        var level3: String = ""
        // Example: level 3 sends the level-one subCategory and selectedLevelTwoCategory and leaves
        // level three empty. The product request that follows uses the same two filters.
        when (level) {
            2 -> {
                level2 = ""
                level3 = ""
            }

            3 -> {
                level2 = selectedLevelTwoCategory
                level3 = ""
            }

            4 -> {
                level2 = selectedLevelTwoCategory
                level3 = selectedLevelThreeCategory
            }
        }

        // Paging restarts at 1 to 50, so accessAllProducts treats the reload as a first page.
        productFrom = "1"
        productTo = "50"
        isNextPageAvailable = false
        productSubCategoryViewModel.accessSubCategories(
            email = appPreferenceManager.userEmail,
            ColumnNo = level.toString(),
            Category = categoriesModel!!.categoryId.replace("'", "''"),
            ItmsGrpCod = "",
            SubCategory1 = subCategory.replace("'", "''"),
            SubCategory2 = level2.replace("'", "''"),
            SubCategory3 = level3.replace("'", "''"), SubCategory4 = ""
        ).observe(this) { model ->
            if (model != null && model.resultCode == 1) {
                // Each branch rebuilds its list from trimmed, non-blank names and redraws that
                // row. Redrawing also clears the selections below it and hides the deeper rows.
                when (level) {
                    2 -> {
                        levelTwoCategories = ArrayList()
                        for (i in model.lU_SubCategory.indices) {
                            if (model.lU_SubCategory.get(i)
                                    .U_SubCategory.trim().isNotEmpty()
                            ) {
                                levelTwoCategories.add(
                                    model.lU_SubCategory.get(i).U_SubCategory.trim()
                                )
                            }
                        }

                        prepareLevelTwoCategories()
                    }

                    3 -> {
                        levelThreeCategories = ArrayList()
                        for (i in model.lU_SubCategory.indices) {
                            if (model.lU_SubCategory.get(i)
                                    .U_SubCategory.trim().isNotEmpty()
                            ) {
                                levelThreeCategories.add(
                                    model.lU_SubCategory.get(i).U_SubCategory.trim()
                                )
                            }
                        }
                        prepareLevelThreeCategories()
                    }

                    4 -> {
                        levelFourCategories = ArrayList()
                        for (i in model.lU_SubCategory.indices) {
                            if (model.lU_SubCategory.get(i)
                                    .U_SubCategory.trim().isNotEmpty()
                            ) {
                                levelFourCategories.add(
                                    model.lU_SubCategory.get(i).U_SubCategory.trim()
                                )
                            }
                        }
                        prepareLevelFourCategories()
                    }
                }

                // Products load even when the new name list is empty. The level-four filter is
                // sent empty here.
                accessAllProducts(subCategory, level2, level3)
            } else {
                // On failure, the rows stay as they were and products are not reloaded.
                dismissProgress()
            }
        }
    }

    // Draws the level-one row and clears every selection below it. The row's adapter is created
    // once and only refreshed after that.
    private fun prepareTopCategories() {
        subCategory = ""
        selectedLevelTwoCategory = ""
        selectedLevelThreeCategory = ""
        selectedLevelFourCategory = ""
        if (rvLevelOneCategories.adapter == null) {
            levelOneCategoryAdapter = SubCategoryAdapter(this,
                subCategory,
                subCategories,
                object : SubCategoryAdapter.OnClickListener {
                    // Nothing in this class sets isMainCategory back to true, so from here on
                    // paging and search use sub-category queries.
                    override fun onClick(itemPosition: Int) {
                        isMainCategory = false
                        subCategory = subCategories[itemPosition]

                        levelOneCategoryAdapter.notifyDataSetChanged(subCategory, subCategories)
                        accessSubCategoryCategory(2)
                    }
                })
            rvLevelOneCategories.adapter = levelOneCategoryAdapter
        } else {
            levelOneCategoryAdapter.notifyDataSetChanged(subCategory, subCategories)
        }

        // The row shows only when it has names. Rows three and four are hidden because their
        // selections were just cleared.
        if (subCategories.isNotEmpty()) {
            llLevelOneCategories.show()
        } else {
            llLevelOneCategories.hide()
        }

        llLevelThreeCategories.hide()
        llLevelFourCategories.hide()
    }

    // The same pattern one level down. It clears selections at this level and below, creates the
    // adapter on first use, and hides rows three and four until a level-two chip is picked.
    private fun prepareLevelTwoCategories() {
        selectedLevelTwoCategory = ""
        selectedLevelThreeCategory = ""
        selectedLevelFourCategory = ""

        if (rvLevelTwoCategories.adapter == null) {
            levelTwoCategoryAdapter = SubCategoryCategoryAdapter(this,
                selectedLevelTwoCategory, levelTwoCategories,
                object : SubCategoryCategoryAdapter.OnClickListener {
                    override fun onClick(itemPosition: Int) {
                        selectedLevelTwoCategory = levelTwoCategories[itemPosition]
                        levelTwoCategoryAdapter.notifyDataSetChanged(
                            selectedLevelTwoCategory,
                            levelTwoCategories
                        )

                        accessSubCategoryCategory(3)
                    }
                })
            rvLevelTwoCategories.adapter = levelTwoCategoryAdapter
        } else {
            levelTwoCategoryAdapter.notifyDataSetChanged(selectedLevelTwoCategory, levelTwoCategories)
        }
        if (levelTwoCategories.isNotEmpty()) {
            llLevelTwoCategories.show()
        } else {
            llLevelTwoCategories.hide()
        }

        llLevelThreeCategories.hide()
        llLevelFourCategories.hide()
    }

    // Picking a level-three chip asks for the column 4 names.
    private fun prepareLevelThreeCategories() {
        selectedLevelThreeCategory = ""
        selectedLevelFourCategory = ""

        if (rvLevelThreeCategories.adapter == null) {
            levelThreeCategoryAdapter = SubCategoryCategoryAdapter(this,
                selectedLevelThreeCategory,
                levelThreeCategories,
                object : SubCategoryCategoryAdapter.OnClickListener {
                    override fun onClick(itemPosition: Int) {
                        selectedLevelThreeCategory = levelThreeCategories[itemPosition]
                        levelThreeCategoryAdapter.notifyDataSetChanged(
                            selectedLevelThreeCategory, levelThreeCategories
                        )

                        accessSubCategoryCategory(4)
                    }
                })
            rvLevelThreeCategories.adapter = levelThreeCategoryAdapter
        } else {
            levelThreeCategoryAdapter.notifyDataSetChanged(
                selectedLevelThreeCategory,
                levelThreeCategories
            )
        }
        if (levelThreeCategories.isNotEmpty()) {
            llLevelThreeCategories.show()
        } else {
            llLevelThreeCategories.hide()
        }
        llLevelFourCategories.hide()
    }

    // The deepest row. A pick here loads products for all four levels directly and fetches no
    // further names.
    private fun prepareLevelFourCategories() {
        selectedLevelFourCategory = ""
        if (rvLevelFourCategories.adapter == null) {
            levelFourCategoryAdapter = SubCategoryCategoryAdapter(
                this,
                selectedLevelFourCategory, levelFourCategories,
                object : SubCategoryCategoryAdapter.OnClickListener {
                    override fun onClick(itemPosition: Int) {
                        selectedLevelFourCategory = levelFourCategories[itemPosition]
                        levelFourCategoryAdapter.notifyDataSetChanged(
                            selectedLevelFourCategory, levelFourCategories
                        )
                        accessAllProducts(
                            subCategory,
                            selectedLevelTwoCategory,
                            selectedLevelThreeCategory,
                            selectedLevelFourCategory
                        )

                    }

                })

            rvLevelFourCategories.adapter = levelFourCategoryAdapter
        } else {
            levelFourCategoryAdapter.notifyDataSetChanged(
                selectedLevelFourCategory,
                levelFourCategories
            )
        }
        if (levelFourCategories.isNotEmpty()) {
            llLevelFourCategories.show()
        } else {
            llLevelFourCategories.hide()
        }

    }

    // Adds the non-blank level-one names to subCategories untrimmed, then draws the level-one row.
    // With no names, the row is hidden.
    private fun prepareSubCategories(model: ProductSubCategoriesModel) {
        if (model.lU_SubCategory.isNotEmpty()) {
            if (model.lU_SubCategory.size == 1 && model.lU_SubCategory
                    .get(0).U_SubCategory.trim().isEmpty()
            ) {
                // A single blank sub category means there are none to show
            } else {
                for (i in model.lU_SubCategory.indices) {
                    if (model.lU_SubCategory.get(i).U_SubCategory.trim().isNotEmpty()) {
                        subCategories.add(model.lU_SubCategory.get(i).U_SubCategory)
                    }
                }
            }
        }

        prepareTopCategories()
    }


    // The sub-category rows scroll sideways: level one uses a one-row grid and the others use
    // linear managers. The product grid has two columns, and its manager is kept for the scroll
    // listener.
    private fun initView() {
        toolbar.title = "Products"
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        rvLevelOneCategories.layoutManager =
            GridLayoutManager(
                this, 1,
                RecyclerView.HORIZONTAL, false
            )
        rvLevelTwoCategories.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvLevelThreeCategories.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvLevelFourCategories.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        gridLayoutManager = GridLayoutManager(this, 2)
        rvProducts.layoutManager = gridLayoutManager
    }

    // Scoped to this activity, so the view model outlives configuration changes.
    private fun attachViewModel() {
        productSubCategoryViewModel =
            ViewModelProvider(this)[(ProductSubCategoryViewModel::class.java)]
    }

    // Updates the number on the cart icon. The icon must be a LayerDrawable with an
    // ic_follower_count layer. A badge already in that layer is reused; otherwise a new
    // NotificationCountDrawable is put in. mutate() keeps the change from reaching other users of
    // the same drawable.
    fun setCount(context: Context, count: String) {
        if (menu != null) {
            val menuItem = menu?.findItem(R.id.action_cart)
            val icon = menuItem!!.icon as LayerDrawable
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

    // Same steps for the notification icon, using the same layer id inside that icon's own
    // drawable.
    fun setNotificationCount(context: Context, count: String) {
        if (menu != null) {
            val menuItem = menu?.findItem(R.id.action_notification)
            val icon = menuItem!!.icon as LayerDrawable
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

    // Refreshes both badges after returning from other screens. Before the menu exists these calls
    // do nothing, and onCreateOptionsMenu covers that case.
    override fun onResume() {
        super.onResume()
        setCount(this, appPreferenceManager.cartCount)
        setNotificationCount(this, appPreferenceManager.notificationCount)
    }

    // Keeps the menu for badge updates, ties the search item to the search view with voice input
    // off, and wires up the search listeners.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_product, menu)
        this.menu = menu

        val item = menu.findItem(R.id.action_search)
        search_view.setMenuItem(item)
        search_view.setVoiceSearch(false)

        prepareSearchView()
        setCount(this, appPreferenceManager.cartCount)
        return true
    }


    // Search follows isMainCategory. In main-category mode it walks the item groups through
    // accessMainCategoryProducts; otherwise it queries the chosen sub-categories through
    // accessAllProducts, with searchText as the item name.
    private fun prepareSearchView() {
        search_view.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // A null newText becomes the text "null" through toString().
                searchText = newText.toString()
                search_view.showKeyboard(search_view)
                // Every change of text restarts paging, so each keystroke sends a fresh first-page
                // request.
                productFrom = "1"
                productTo = "50"
                isNextPageAvailable = false

                // Clearing the text shows the unsearched list with the current filter and sort,
                // without a request.
                if (searchText.isEmpty()) {
                    searchProducts = ArrayList()
                    searchProducts.addAll(
                        getFilteredSortByProducts(products)
                    )
                    prepareProducts(searchProducts)
                } else {
                    if (isMainCategory) {
                        // Restarts the group walk at group 0 and marks that no search data has
                        // arrived yet, so the first answer replaces the seeded list.
                        categoryPosition = 0
                        isSearchDataAvailable = false
                        // Without an item group there is nothing to ask, so the empty result shows.
                        if (categoryItems.isNotEmpty()) accessMainCategoryProducts() else prepareNextMainCategoryProducts()
                    } else {
                        accessAllProducts(
                            subCategory,
                            selectedLevelTwoCategory,
                            selectedLevelThreeCategory,
                            selectedLevelFourCategory,
                            searchText
                        )
                    }
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })

        search_view.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            // Closing the search restores the rows whose selection is set, the level-one row when
            // it has names, and the sort button. It then shows products again from the top.
            override fun onSearchViewClosed() {
                searchText = ""
                //Product Categories
                if (selectedLevelFourCategory.isNotEmpty()) {
                    llLevelFourCategories.show()
                }

                if (selectedLevelThreeCategory.isNotEmpty()) {
                    llLevelThreeCategories.show()
                }

                if (selectedLevelTwoCategory.isNotEmpty()) {
                    llLevelTwoCategories.show()
                }

                if (subCategories.isNotEmpty()) {
                    llLevelOneCategories.show()
                }

                if (!fabSortBy.isShown) {
                    fabSortBy.show()
                }

                prepareProducts(getFilteredSortByProducts(products), true)
            }

            // Opening the search hides every category row and the sort button. It seeds
            // searchProducts with the current filtered and sorted list, so the grid stays the same
            // until text is typed.
            override fun onSearchViewShown() {
                searchText = ""
                llLevelOneCategories.hide()
                llLevelTwoCategories.hide()
                llLevelThreeCategories.hide()
                llLevelFourCategories.hide()

                if (fabSortBy.isShown) {
                    fabSortBy.hide()
                }

                searchProducts = ArrayList()
                searchProducts.addAll(getFilteredSortByProducts(products))
                prepareProducts(searchProducts)


                search_view.showKeyboard(search_view)
            }
        })
    }

    // Runs whenever the menu is prepared again and refreshes the notification badge.
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu!!
        setNotificationCount(this, appPreferenceManager.notificationCount)
        return super.onPrepareOptionsMenu(menu)
    }


    // Returns true for every item, including ones not handled here. The cart opens with no result
    // expected, while notifications use request code 203, which onActivityResult checks.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_cart) {
            startActivityForResult(Intent(this, MyCartActivity::class.java), -1, null)
        } else if (item.itemId == R.id.action_notification) {
            startActivityForResult(Intent(this, NotificationsActivity::class.java), 203, null)
        }
        return true
    }

    override fun onBackPressed() {
        // If the search is currently open, closing the search.
        if (search_view.isSearchOpen) {
            search_view.closeSearch()
        } else {
            super.onBackPressed()
        }
    }

    // Only an OK result from the notifications screen refreshes its badge.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            setNotificationCount(this, appPreferenceManager.notificationCount)
        }
    }
}
