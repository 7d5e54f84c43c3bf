/*
 * Shows one catalogue pager page: up to three rows of sub-category chips for levels two to four,
 * above a two-column product grid. onViewCreated attaches the view model, sets the layout managers
 * and search clicks, then loadData starts fetching, but only when isPageLoadNeeded is true. For a
 * main category, the item groups are fetched, then products are requested one group after another
 * and added to one list until the last group shows the grid. Otherwise level-two names are
 * fetched, and each chip tap fetches the next level and reloads products. The selected-level
 * fields are the shared state that click handlers read when building the next request.
 */
package com.calneno.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSubCategoryUpdatedActivity
import com.calneno.adapter.ProductFilterAdapter
import com.calneno.adapter.ProductSuggestionAdapter
import com.calneno.adapter.ProductsListAdapter
import com.calneno.adapter.SubCategoryCategoryAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.CategoriesModel
import com.calneno.model.CategoryItems
import com.calneno.model.Products
import com.calneno.model.SubCategoriesTabModel
import com.calneno.viewmodel.ProductSubCategoryViewModel
import kotlinx.android.synthetic.main.fragment_product_sub_category_updated_pager.*

class ProductSubCategoryUpdatedFragmentPager(var isPageLoadNeeded : Boolean, var subCategory : SubCategoriesTabModel, var categoriesModel: CategoriesModel) : BaseFragment() {

    /** For the fragment manager, which recreates the page after a rotation or a process restore. */
    constructor() : this(false, SubCategoriesTabModel(), CategoriesModel("", "", "", ""))

    // Each chip adapter is created on the first fill of its row and reused after that through
    // notifyDataSetChanged, so the click handlers can read these fields safely.
    lateinit var levelFourCategoryAdapter: SubCategoryCategoryAdapter
    lateinit var levelThreeCategoryAdapter: SubCategoryCategoryAdapter
    lateinit var levelTwoCategoryAdapter: SubCategoryCategoryAdapter
    private var productFilterAdapter: ProductFilterAdapter? = null
    private lateinit var productListAdapter: ProductsListAdapter
    lateinit var productSubCategoryViewModel: ProductSubCategoryViewModel
    private var productSuggestionAdapter: ProductSuggestionAdapter? = null
    var filteredProduct = arrayListOf<Products>()
    var searchSuggestionProducts = arrayListOf<Products>()
    // Products gathered for the grid: a request for group index 0 replaces this list, and every
    // later group appends to it.
    var products = arrayListOf<Products>()
    // Item groups whose Category is not blank. For a main category, accessAllProducts walks these
    // by index, one request per group.
    var categoryItems = arrayListOf<CategoryItems>()
    // An empty string means nothing is chosen at that level. The prepare methods clear these
    // whenever a level is reloaded, so a choice at a deeper level never outlives a change above
    // it.
    var selectedLevelTwoCategory = ""
    var selectedLevelThreeCategory = ""
    var selectedLevelFourCategory = ""
    // Chip labels for each level, trimmed, with blank names dropped.
    var levelTwoCategories = arrayListOf<String>()
    var levelThreeCategories = arrayListOf<String>()
    var levelFourCategories = arrayListOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_product_sub_category_updated_pager, container, false)
    }

    // ViewModelProvider(this) scopes the view model to this fragment, so each pager page gets its
    // own instance.
    private fun attachViewModel() {
        productSubCategoryViewModel = ViewModelProvider(this).get(ProductSubCategoryViewModel::class.java)
    }

    // The view model must exist before loadData calls it. The layout managers are set before any
    // adapter is attached.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachViewModel()
        initView()

        prepareClickListener()

        loadData()
    }

    // Does nothing while isPageLoadNeeded is false. A page built with false stays empty until the
    // flag is set and this is called again.
    fun loadData() {
        if (isPageLoadNeeded) {
            if (subCategory.isMainCategory) {
                accessCategoryItem()
            } else {
                accessSubCategoryCategory()
            }
        }
    }

    private fun accessCategoryItem() {
        showProgress()

        productSubCategoryViewModel.accessCategoryItems(
            getAppPreferenceManager().userEmail,
            categoriesModel.categoryId,
            categoriesModel.DBID).observe(baseActivity, Observer {
            // Any answer ends this step's progress; the loads that follow show their own.
            dismissProgress()

            // A resultCode of 1 is treated as success. A null or other result only shows the
            // toast.
            if(it != null && it.resultCode == 1) {
                // If the list of groups is empty, nothing further happens and the grid is left as
                // it was.
                if(it.itemGroups.isNotEmpty()) {
                    categoryItems = arrayListOf()

                    for(index in 0 until it.itemGroups.size) {
                        if (it.itemGroups[index].Category.trim().isNotEmpty()) {
                            categoryItems.add(it.itemGroups[index])
                        }
                    }

                    if (!subCategory.isMainCategory) {
                        accessSubCategoryCategory()
                    } else if (categoryItems.isNotEmpty()) {
                        accessAllProducts()
                    }
                }
            } else {
                baseActivity.showToast("Something went wrong")
            }

        })
    }

    // level is the depth requested from the server. level2 and level3 carry the parent choices.
    // For example, after tapping chip "X" in row two, a call with 3 sends level2="X" and
    // level3="".
    private fun accessSubCategoryCategory(level : Int = 2) {
        showProgress()

        var level2 = ""
        var level3 = ""

        when(level) {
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

        // Empty strings fill the request slots this page does not use.
        productSubCategoryViewModel.accessSubCategories(getAppPreferenceManager().userEmail, level.toString(), categoriesModel.categoryId, "", subCategory.subCategory, level2, level3, "").observe(baseActivity, Observer {
            if(it != null && it.resultCode == 1) {
                // Each branch rebuilds only the list for its own level and then re-renders it,
                // which also clears the selections at that level and below.
                when(level) {
                    2 -> {
                        levelTwoCategories = arrayListOf()

                        for(index in 0 until it.lU_SubCategory.size) {
                            if(it.lU_SubCategory.get(index).U_SubCategory.trim().isNotEmpty()) {
                                levelTwoCategories.add(it.lU_SubCategory.get(index).U_SubCategory.trim())
                            }
                        }

                        prepareLevelTwoCategories()
                    }

                    3 -> {
                        levelThreeCategories = arrayListOf()

                        for(index in 0 until it.lU_SubCategory.size) {
                            if(it.lU_SubCategory.get(index).U_SubCategory.trim().isNotEmpty()) {
                                levelThreeCategories.add(it.lU_SubCategory.get(index).U_SubCategory.trim())
                            }
                        }

                        prepareLevelThreeCategories()
                    }

                    4 -> {
                        levelFourCategories = arrayListOf()

                        for(index in 0 until it.lU_SubCategory.size) {
                            if(it.lU_SubCategory.get(index).U_SubCategory.trim().isNotEmpty()) {
                                levelFourCategories.add(it.lU_SubCategory.get(index).U_SubCategory.trim())
                            }
                        }

                        prepareLevelFourCategories()
                    }
                }

                // Products are filtered by the parents of the level just loaded, not by the level
                // itself. A level-4 call, for example, filters by the tab's sub-category and the
                // chosen level-two and level-three names. Progress stays on until
                // getNextCategories dismisses it.
                accessAllProducts(subCategory1 = subCategory.subCategory, subCategory2 = level2, subCategory3 = level3)
            } else {
                // On failure, only the progress is dismissed. The chip rows and the products are
                // left unchanged.
                dismissProgress()
            }
        })
    }

    // A new level-two list makes every deeper choice invalid, so all three selections are reset
    // before rendering.
    private fun prepareLevelTwoCategories() {
        selectedLevelTwoCategory = ""
        selectedLevelThreeCategory = ""
        selectedLevelFourCategory = ""

        // A null adapter means the row was never filled. On later fills the existing adapter is
        // told about the new list and the cleared selection.
        if (rvLevelTwoCategories.adapter == null) {
            levelTwoCategoryAdapter =
                SubCategoryCategoryAdapter(
                    baseActivity,
                    selectedLevelTwoCategory,
                    levelTwoCategories, object: SubCategoryCategoryAdapter.OnClickListener {
                        override fun onClick(position: Int) {
                            // position indexes the current levelTwoCategories, which the else
                            // branch keeps in step with what the adapter shows.
                            selectedLevelTwoCategory = levelTwoCategories.get(position)
                            levelTwoCategoryAdapter.notifyDataSetChanged(selectedLevelTwoCategory, levelTwoCategories)
                            accessSubCategoryCategory(3)
                        }

                    })
            rvLevelTwoCategories.adapter = levelTwoCategoryAdapter
        } else {
            levelTwoCategoryAdapter.notifyDataSetChanged(selectedLevelTwoCategory, levelTwoCategories)
        }

        // The row is hidden when the server returned no usable names.
        if(levelTwoCategories.isNotEmpty()) {
            rvLevelTwoCategories.show()
        } else {
            rvLevelTwoCategories.hide()
        }

        // Deeper rows stay hidden until their own level has loaded.
        rvLevelThreeCategories.hide()
        rvLevelFourCategories.hide()
    }

    // Resets only level three and level four, because the level-two choice is still valid.
    private fun prepareLevelThreeCategories() {
        selectedLevelThreeCategory = ""
        selectedLevelFourCategory = ""

        if (rvLevelThreeCategories.adapter == null) {
            levelThreeCategoryAdapter =
                SubCategoryCategoryAdapter(
                    baseActivity,
                    selectedLevelThreeCategory,
                    levelThreeCategories, object: SubCategoryCategoryAdapter.OnClickListener {
                        override fun onClick(position: Int) {
                            selectedLevelThreeCategory = levelThreeCategories.get(position)
                            levelThreeCategoryAdapter.notifyDataSetChanged(
                                selectedLevelThreeCategory,
                                levelThreeCategories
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

        if(levelThreeCategories.isNotEmpty()) {
            rvLevelThreeCategories.show()
        } else {
            rvLevelThreeCategories.hide()
        }

        // Level four is hidden until a level-three chip is tapped.
        rvLevelFourCategories.hide()
    }

    // Level four is the deepest level, so it has no row below it to hide.
    private fun prepareLevelFourCategories() {
        selectedLevelFourCategory = ""

        if (rvLevelFourCategories.adapter == null) {
            levelFourCategoryAdapter =
                SubCategoryCategoryAdapter(
                    baseActivity,
                    selectedLevelFourCategory,
                    levelFourCategories, object: SubCategoryCategoryAdapter.OnClickListener {
                        override fun onClick(position: Int) {
                            selectedLevelFourCategory = levelFourCategories.get(position)
                            levelFourCategoryAdapter.notifyDataSetChanged(
                                selectedLevelFourCategory,
                                levelFourCategories
                            )

                            // Level four has no deeper level, so a tap loads products directly
                            // with the full chain of choices.
                            accessAllProducts(subCategory1 = subCategory.subCategory, subCategory2 = selectedLevelTwoCategory, subCategory3 = selectedLevelThreeCategory, subCategory4 = selectedLevelFourCategory)
                        }

                    })
            rvLevelFourCategories.adapter = levelFourCategoryAdapter
        } else {
            levelFourCategoryAdapter.notifyDataSetChanged(
                selectedLevelFourCategory,
                levelFourCategories
            )
        }

        if(levelFourCategories.isNotEmpty()) {
            rvLevelFourCategories.show()
        } else {
            rvLevelFourCategories.hide()
        }
    }

    // index selects the item group, and is used only for a main category. For a sub-category page,
    // groupCode stays empty and index stays 0, so each call replaces the product list.
    private fun accessAllProducts(index : Int = 0, subCategory1: String = "", subCategory2 : String = "", subCategory3 : String = "", subCategory4 : String = "") {
        showProgress()

        var groupCode = ""

        if(subCategory.isMainCategory) {
            // Needs a non-empty categoryItems. accessCategoryItem calls this only after checking
            // that.
            groupCode = categoryItems.get(index).groupCode
        }

        productSubCategoryViewModel.accessProducts(
            getAppPreferenceManager().userEmail,

            categoriesModel.categoryId, "",
            "",
            groupCode,
            categoriesModel.DBID,

            subCategory1,
            subCategory2,
            subCategory3,
            subCategory4,

            "", "", ""
        ).observe(baseActivity, Observer {

            try {
                if (it != null && it.resultCode == 1) {
                    // Example with three groups: the group-0 response replaces products, and the
                    // responses for groups 1 and 2 are appended.
                    if (index == 0) {
                        products = it.itemsList
                    } else {
                        products.addAll(it.itemsList)
                    }

                    getNextCategories(index)
                } else {
                    // A failed group still moves the chain on, so one bad response does not block
                    // the remaining groups.
                    getNextCategories(index)
                }
            } catch (exception: Exception) {
                // Exceptions thrown while handling the response are only logged.
                exception.printStackTrace()
            }

        })
    }

    // For a main category, products are loaded group by group before the list is shown
    private fun getNextCategories(index: Int) {
        if (subCategory.isMainCategory) {
            // Example with 3 groups: when index is 2, 3 > 3 is false, so the gathered list is
            // shown.
            if (categoryItems.size > (index + 1)) {
                accessAllProducts(index + 1)
            } else {
                dismissProgress()
                prepareProducts(products)
            }
        } else {
            dismissProgress()
            prepareProducts(products)
        }
    }

    // The parameter shadows the filteredProduct field; the list passed in is what the grid shows.
    // moveToTop scrolls to the first item only when the list is not empty.
    private fun prepareProducts(
        filteredProduct: ArrayList<Products>,
        moveToTop: Boolean = false
    ) {
        try {
            if (rvProducts.adapter == null) {
                productListAdapter =
                    ProductsListAdapter(
                        baseActivity,
                        "product_category",
                        filteredProduct,
                        object : ProductsListAdapter.OnClickListener {
                            override fun onClick(products: ArrayList<Products>, position: Int) {
                                // A negative request code makes startActivityForResult act like
                                // startActivity, so no result comes back here. The chosen product
                                // goes to the details screen as a Parcelable extra.
                                baseActivity.startActivityForResult(Intent(baseActivity, ProductDetailsActivity::class.java).putExtra("product", products.get(position) as Parcelable), -1, null)
                            }

                            override fun onClickAddToCart(products: ArrayList<Products>, position: Int) {
                                // After the item is added, the cart badge is refreshed from the
                                // stored count. The cast requires the host activity to be
                                // ProductSubCategoryUpdatedActivity.
                                baseActivity.addToCart(products.get(position))
                                (activity as ProductSubCategoryUpdatedActivity).setCount(baseActivity, getAppPreferenceManager().cartCount)
                            }
                        })
                rvProducts.adapter = productListAdapter
            } else {
                productListAdapter.notifyDataSetChanged("product_category", filteredProduct)
            }

            // The no-products view is the only feedback when a load returns nothing.
            if (filteredProduct.isNotEmpty()) {
                clNoProducts.hide()

                if(moveToTop) {
                    rvProducts.smoothScrollToPosition(0)
                }
            } else {
                clNoProducts.show()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // Tapping the search field opens the suggestion card, and the search icon closes it.
    private fun prepareClickListener() {
        etSearch.setOnClickListener {
            cvSearchDetail.show()
        }

        ivSearch.setOnClickListener {
            cvSearchDetail.hide()
        }
    }

    // The chip rows and the filters scroll horizontally, products sit in a two-column grid, and
    // suggestions form a vertical list.
    private fun initView() {
        rvLevelTwoCategories.layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false)
        rvLevelThreeCategories.layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false)
        rvLevelFourCategories.layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false)

        rvProducts.layoutManager = GridLayoutManager(baseActivity, 2)
        rvFilters.layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false)
        rvSuggestions.layoutManager = LinearLayoutManager(baseActivity)
    }

    // The arguments go straight into the constructor and are not saved in the fragment's
    // arguments. A page recreated through the no-argument constructor therefore starts with
    // isPageLoadNeeded false and empty models.
    companion object {
        fun newInstance(isPageLoadNeeded: Boolean, subCategory: SubCategoriesTabModel, categoriesModel: CategoriesModel) =
            ProductSubCategoryUpdatedFragmentPager(isPageLoadNeeded, subCategory, categoriesModel)
    }
}
