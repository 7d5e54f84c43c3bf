/*
 * Shows a product category as tabs over a view pager. The category comes from the launching
 * intent, and the view model fetches its subcategories. The result builds a tab list whose first
 * entry is the category itself. On the first tab selection that leading tab is dropped, and the
 * pager is rebuilt over the subcategory tabs only, with the selected index shifted down by one.
 * The cart menu item carries a count badge, refreshed from preferences when the menu is created
 * and on every resume.
 */
package com.calneno.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.fragment.ProductSubCategoryUpdatedFragmentPager
import com.calneno.model.CategoriesModel
import com.calneno.model.ProductSubCategoriesModel
import com.calneno.model.Products
import com.calneno.model.SubCategoriesTabModel
import com.calneno.utils.NotificationCountDrawable
import com.calneno.viewmodel.ProductSubCategoryViewModel
import kotlinx.android.synthetic.main.activity_product_sub_category.*

class ProductSubCategoryUpdatedActivity : BaseActivity() {

    // Titles used to show the tabs and pick the tab mode; entry i matches subCategoriesTab[i],
    // though titles here keep their untrimmed text while the tab models store it trimmed.
    var subCategories = ArrayList<String>()
    var subCategoriesTab = ArrayList<SubCategoriesTabModel>()
    private var categoriesModel: CategoriesModel? = null
    var products = ArrayList<Products>()
    lateinit var productSubCategoryViewModel: ProductSubCategoryViewModel
    var menu: Menu? = null
    // Set once the leading category tab has been removed, so that later selections never remove a
    // second entry.
    var isTabReset: Boolean = false
    // Position picked in the full tab list, later shifted down by one to match the shortened list.
    var tabSelectedPosition: Int = 0
    var currentPage: Int = 0
    lateinit var tlProductCategory: TabLayout
    var filterList = ArrayList<Int>()
    var filterDialog: Dialog? = null
    var sortByDialog: Dialog? = null
    var sortBy: Int = 0

    lateinit var viewPagerAdapter: ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sub_category)
        // Disable autofill for this screen
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // The view model and the tab layout must exist before accessSubCategory runs, and the
        // bundle must be read before it dereferences categoriesModel.
        attachViewModel()
        initView()
        getBundleDetails()
        accessSubCategory()
    }

    private fun getBundleDetails() {
        val bundle = intent.extras

        if (bundle != null && bundle.containsKey("category")) {
            // If the key is absent, categoriesModel stays null, and accessSubCategory's non-null
            // assertion will throw.
            categoriesModel = bundle.getSerializable("category") as CategoriesModel
        }
    }

    private fun accessSubCategory() {
        showProgress()
        // Both lists are replaced on every emission, so a repeated result rebuilds the tabs
        // instead of appending duplicates; progress is dismissed here only on failure.
        productSubCategoryViewModel.accessSubCategories(appPreferenceManager.userEmail, "1", categoriesModel!!.categoryId, "", "", "", "", "").observe(this) {
            subCategories = arrayListOf()
            subCategoriesTab = arrayListOf()
            if (it != null && it.resultCode == 1) {
                prepareSubCategories(it)
            } else {
                dismissProgress()
            }
        }
    }

    // Example: for a category named "Women" with subcategories ["Shoes", " ", "Bags"], the tabs
    // become [Women, Shoes, Bags]. A single blank subcategory leaves just [Women].
    private fun prepareSubCategories(productSubCategories: ProductSubCategoriesModel) {
        subCategoriesTab.add(SubCategoriesTabModel().apply {
            isMainCategory = true
            subCategory = categoriesModel!!.Category
        })
        subCategories.add(categoriesModel!!.Category)

        if (productSubCategories.lU_SubCategory.isNotEmpty() && (productSubCategories.lU_SubCategory.size != 1 || productSubCategories.lU_SubCategory[0].U_SubCategory.trim().isNotEmpty())) {
            for (i in 0 until productSubCategories.lU_SubCategory.size) {
                if (productSubCategories.lU_SubCategory[i].U_SubCategory.trim().isNotEmpty()) {
                    subCategories.add(productSubCategories.lU_SubCategory[i].U_SubCategory)
                    subCategoriesTab.add(SubCategoriesTabModel().apply {
                        isMainCategory = false
                        subCategory = productSubCategories.lU_SubCategory[i].U_SubCategory.trim()
                    })
                }
            }

        }
        initViewPager()
    }

    // The first call builds the adapter. The call made after the first tab selection reuses the
    // existing pages with the shortened lists.
    fun initViewPager(isFirstTime: Boolean = true) {
        if (isFirstTime) {
            viewPagerAdapter = ViewPagerAdapter(subCategoriesTab, categoriesModel!!, supportFragmentManager)
            vpProductCategory.adapter = viewPagerAdapter
            tlProductCategory.setupWithViewPager(vpProductCategory)
        } else {
            // The adapter holds the same list instance that was just shortened, so the count drops
            // by one. instantiateItem then returns the fragments already attached at each
            // position, and each fragment is retargeted to its new subcategory and reloaded.
            viewPagerAdapter.notifyDataSetChanged()
            for (i in 0 until subCategoriesTab.size) {
                val fragmentPagerAdapter: ProductSubCategoryUpdatedFragmentPager = viewPagerAdapter.instantiateItem(vpProductCategory, i) as ProductSubCategoryUpdatedFragmentPager
                fragmentPagerAdapter.isPageLoadNeeded = true
                fragmentPagerAdapter.subCategory = subCategoriesTab[i]
                fragmentPagerAdapter.loadData()
            }

            // Example: picking Bags at index 2 of [Women, Shoes, Bags] yields index 1, which is
            // Bags in [Shoes, Bags]. Index 0 stays 0. The 100 ms delay lets the reloads above run
            // first.
            Handler().postDelayed(
                {
                    if (tabSelectedPosition != 0) {
                        tabSelectedPosition = tabSelectedPosition - 1
                    }
                    vpProductCategory.currentItem = tabSelectedPosition
                },
                100
            )
        }

        // On the first pass, the category tab's view is hidden and paging is disabled, so only a
        // tap on a subcategory tab moves the user on.
        if (subCategories.isNotEmpty() && subCategories.size != 1) {
            tlProductCategory.show()
            if (isFirstTime) {
                val tabStrip = tlProductCategory.getChildAt(0) as ViewGroup
                val tabView = tabStrip.getChildAt(0)
                tabView.hide()
                vpProductCategory.disableScroll(true)
                vpProductCategory.invalidate()
            }
        } else {
            if (isFirstTime)
                tlProductCategory.hide()
        }
        // A new listener is added on each call. The one added on the second pass captured
        // isFirstTime as false and never acts, and the first one is guarded by isTabReset.
        tlProductCategory.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (isFirstTime && !isTabReset) {
                    isTabReset = true
                    vpProductCategory.disableScroll(false)
                    vpProductCategory.invalidate()
                    subCategories.removeAt(0)
                    subCategoriesTab.removeAt(0)
                    tabSelectedPosition = tab!!.position
                    initViewPager(isFirstTime = false)
                }
            }

        })

        // More than three titles switch to scrollable tabs so that labels are not squeezed.
        if (subCategories.size > 3) {
            tlProductCategory.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tlProductCategory.tabMode = TabLayout.MODE_FIXED
        }
    }

    private fun initView() {
        toolbar.title = getString(R.string.product)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        tlProductCategory = findViewById(R.id.tlProductCategory)
    }

    private fun attachViewModel() {
        productSubCategoryViewModel = ViewModelProvider(this).get(ProductSubCategoryViewModel::class.java)
    }

    // Position 0 is flagged as the first page when each fragment is created. Only the current
    // fragment is moved to the resumed state.
    class ViewPagerAdapter(
        var subCategoriesTab: ArrayList<SubCategoriesTabModel>,
        private var categoriesModel: CategoriesModel, manager: FragmentManager
    ) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return ProductSubCategoryUpdatedFragmentPager.newInstance(position == 0, subCategoriesTab[position], categoriesModel)
        }

        override fun getCount(): Int {
            return subCategoriesTab.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return subCategoriesTab[position].subCategory
        }

    }

    // Returns early until the menu exists. onResume can run before onCreateOptionsMenu, which is
    // why the menu callback also sets the count. The icon is cast to a layer drawable with a badge
    // layer.
    fun setCount(context: Context, count: String) {
        val menuItem: MenuItem
        if (menu != null) {
            menuItem = menu!!.findItem(R.id.action_cart)
        } else return
        val icon: LayerDrawable = menuItem.icon as LayerDrawable
        var badge: NotificationCountDrawable

        // Reuse drawable if possible
        val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
        // An existing badge layer is reused when it is already a NotificationCountDrawable, so
        // repeated updates do not stack new drawables.
        badge = if (reuse != null && reuse is NotificationCountDrawable) {
            reuse
        } else {
            NotificationCountDrawable(context)
        }
        badge.setCount(count)
        // mutate keeps the change to this icon from reaching other drawables that share the same
        // resource state.
        icon.mutate()
        icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
    }

    override fun onResume() {
        super.onResume()
        setCount(this, appPreferenceManager.cartCount)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        this.menu = menu
        setCount(this, appPreferenceManager.cartCount)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Keeps the stored menu current for later setCount calls.
        this.menu = menu
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_cart) {
            startActivity(Intent(this, MyCartActivity::class.java).apply {

            })
        } else if (id == R.id.action_notification) {
            startActivity(Intent(this, NotificationsActivity::class.java).apply {

            })
        }
        // Returns true for every item, including items that are neither cart nor notification, so
        // none reaches the superclass handler.
        return true
    }
}
