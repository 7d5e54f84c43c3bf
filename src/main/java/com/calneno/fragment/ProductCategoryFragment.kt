/*
 * Shows a two-column grid of brands that can be narrowed by typing in the search field, plus a
 * second list of products fetched as new arrivals. onViewCreated runs in a fixed order: it obtains
 * the view models, sets up the toolbar and grid and starts the new-arrivals request, then shows
 * brands from the list handed to newInstance or fetches them, then attaches listeners. A tapped
 * brand with a non-zero TaxRate is turned into a Products and opened in ProductDetailsActivity,
 * and any other brand becomes a CategoriesModel for ProductSubCategoryNewActivity. Cart and
 * notification counts are drawn as badges inside LayerDrawable icons in HomeActivity's options
 * menu. A shared isEnabled flag limits detail-screen launches from both lists to one per 500 ms.
 */
package com.calneno.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Parcelable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSubCategoryNewActivity
import com.calneno.adapter.BrandsAdapter
import com.calneno.adapter.ProductCategoryAdapter
import com.calneno.adapter.ProductsListAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.CategoriesModel
import com.calneno.model.Products
import com.calneno.utils.NotificationCountDrawable
import com.calneno.viewmodel.BrandViewModel
import com.calneno.viewmodel.HomeViewModel
import com.calneno.viewmodel.ProductCategoryViewModel

import java.util.LinkedList

import kotlinx.android.synthetic.main.dialog_filter.*
import kotlinx.android.synthetic.main.fragment_product_category.*

import com.calneno.model.BrandsList

class ProductCategoryFragment : BaseFragment() {

    lateinit var homeViewModel: HomeViewModel
    lateinit var brandViewModel: BrandViewModel
    lateinit var productCategoryViewModel: ProductCategoryViewModel
    lateinit var brandAdapter: BrandsAdapter


    /**
     * Shared by the brand and product tap handlers. It is cleared when a detail screen opens and
     * set again 500 ms later, so a double tap within that window launches ProductDetailsActivity
     * once.
     */
    var isEnabled = true

    /**
     * Taken from HomeActivity in initView. While it is null, setCount and setNotificationCount do
     * nothing.
     */
    var menu: Menu? = null

    private var productCategoryAdapter: ProductCategoryAdapter? = null
    private lateinit var productsListAdapter: ProductsListAdapter

    /**
     * Filled only by accessProductsCategory.
     */
    var categories = ArrayList<CategoriesModel>()
    /**
     * The unfiltered source list. Search filtering builds a new list from it each time and never
     * changes it.
     */
    var brand_list = LinkedList<BrandsList>()
    var brandId: String = ""
    var toolbarTitle: String = ""

    companion object {
        /**
         * Values are assigned straight to fields rather than passed through the arguments Bundle.
         * An empty brand_list makes prepareView fetch brands from the server.
         */
        fun newInstance(brand_list: LinkedList<BrandsList>,brand_id:String, toolbarTitle: String): ProductCategoryFragment {
            val fragment = ProductCategoryFragment()
            fragment.brand_list = brand_list
            fragment.brandId = brand_id
            fragment.toolbarTitle = toolbarTitle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the view models must exist before initView starts the new-arrivals
        // request and prepareView may fetch brands. initView also gives rvProducts its layout
        // manager before any adapter is attached.
        attachViewModel()
        initView()
        prepareView()
        prepareClickListener()
        prepareTextChangeListener()
    }

    private fun prepareTextChangeListener() {
        etSearchCategories.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit refilters the list, and clearing the field restores the full
                // brand_list.
                if (s.toString().isEmpty()) {
                    prepareBrands(brand_list)
                } else {
                    prepareBrands(brand_list, s.toString())
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Matching is a case-insensitive prefix test on BrandName, so "ca" keeps "Calcium" but not
     * "Acacia". The adapter and its click listeners are created only the first time rvProducts has
     * no adapter. Later calls just hand the filtered list to setBrands.
     */
    private fun prepareBrands(brand_list: LinkedList<BrandsList>, strSearch: String = "") {

        var categoryList = LinkedList<BrandsList>()

        if (strSearch.isNotEmpty()) {
            val categoryCount = brand_list.size
            for (i in 0 until categoryCount) {
                if (brand_list[i].BrandName.toLowerCase().startsWith(strSearch.toLowerCase()))
                    categoryList.add(brand_list[i])
            }
        } else categoryList.addAll(brand_list)
        Log.e("category_size", categoryList.size.toString())
        if (rvProducts.adapter == null) {
            Log.e("adapter_received", "adapter_received")
            brandAdapter = BrandsAdapter(baseActivity, object : BrandsAdapter.OnClickListener {
                override fun onClick(brans_list: LinkedList<BrandsList>, position: Int) {
                    Log.e("categories12", Gson().toJson(brans_list[position]))
                    // Brands with a non-zero tax rate open the product details directly
                    if(brans_list[position].TaxRate != null && brans_list[position].TaxRate != 0.00){
                        // Builds a list holding the tapped brand as a Products. filterNotNull
                        // drops the null returned for an out-of-range position.
                        val products = arrayOf(getProductAtPosition(brans_list, position)).filterNotNull().toCollection(ArrayList())
                        if(isEnabled) {
                            isEnabled = false
                            // Runs on the Looper of the calling thread, which is the main thread
                            // for click callbacks.
                            Handler().postDelayed({ isEnabled = true }, 500)
                            baseActivity.apply {
                                val intent = Intent(this, ProductDetailsActivity::class.java)
                                intent.putExtra("product", products[0] as Parcelable)
                                startActivityForResult(intent, Activity.RESULT_OK)
                            }
                        }
                    }else {
                        // Maps BrandId, BrandName, DBID and ImageUrl onto a category so the
                        // sub-category screen can open the brand as a category.
                        var categoryItem = CategoriesModel(
                            categoryId = brans_list[position].BrandId,
                            Category = brans_list[position].BrandName,
                            DBID = brans_list[position].DBID,
                            imageUrl = brans_list[position].ImageUrl
                        )
                        Log.e("categories12123", Gson().toJson(categoryItem))

                        baseActivity.apply {
                            val intent = Intent(this, ProductSubCategoryNewActivity::class.java)
                            intent.putExtra("category", categoryItem)
                            startActivityForResult(intent, Activity.RESULT_OK)
                        }

                    }
                }

                override fun onClickAddToCart(brands_list: LinkedList<BrandsList>, position: Int) {
                    // Adds the tapped brand, converted to a Products, to the cart. It then redraws
                    // HomeActivity's cart badge from the stored cartCount.
                    val products = arrayOf(getProductAtPosition(brands_list, position)).filterNotNull().toCollection(ArrayList())

                    baseActivity.addToCart(products[0])
                    (baseActivity as HomeActivity).setCount(baseActivity, getAppPreferenceManager().cartCount)
                }
            })
            rvProducts.adapter = brandAdapter
            brandAdapter.setBrands(categoryList)
        } else brandAdapter.setBrands(categoryList)
    }
    /**
     * Returns null for any position outside brandsList.indices, for example position 3 on a
     * three-item list.
     */
    fun getProductAtPosition(brandsList: LinkedList<BrandsList>, position: Int): Products? {
        // Ensure the position is within the bounds of the list
        return if (position in brandsList.indices) {
            val brand = brandsList[position] // Access the brand at the specified position
            convertBrandToProduct(brand) // Convert Brand to Product
        } else {
            null // Return null if the index is out of bounds
        }
    }
    fun convertBrandToProduct(brand: BrandsList): Products {
        // Arguments are positional, so their order must match the Products constructor. Missing
        // strings become "" and missing Price, Percentage, Amount and TaxRate become 0.0. Quantity
        // and isSelected are converted but stay null when absent, and ChnLength and ChnHeight pass
        // through unchanged.
        return Products (
            brand.AltUOM ?: "",
            brand.Content ?: "",
            brand.DBID ?: "",
            brand.ImageUrl ?: "",
            brand.ItemCode ?: "",
            brand.ItemGroup ?: "",
            brand.ItemName ?: "",
            brand.ItemPopular ?: "",
            brand.Price ?: 0.0,
            brand.BWeight1 ?: "",
            brand.Percentage ?: 0.0,
            brand.Amount ?: 0.0,
            brand.DiscountPercent ?: "",
            brand.DiscountAmount ?: "",
            brand.SlpCode ?: "",
            brand.PriceDisplay ?: "",
            brand.CreateDate ?: "",
            brand.SubCategory1 ?: "",
            brand.SubCategory2 ?: "",
            brand.SubCategory3 ?: "",
            brand.SubCategory4 ?: "",
            brand.LineNum ?: "",
            brand.TaxCode ?: "",
            brand.UOM ?: "",
            brand.Quantity?.toDouble(),
            brand.isSelected?.toBoolean(),
            brand.ChnLength,
            brand.ChnHeight,
            brand.TaxRate ?: 0.0
        )
    }



    private fun prepareClickListener() {
        tvSortBy.setOnClickListener { showSortByDialog() }
        tvFilter.setOnClickListener { showFilterDialog() }
    }

    private fun showSortByDialog() {
        // The sort dialog only shows its layout; no handlers are attached to it.
        val dialog = Dialog(baseActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_sort_by)
        dialog.show()
    }

    private fun showFilterDialog() {
        // Both buttons only dismiss the dialog; neither list is changed.
        val dialog = Dialog(baseActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_filter)
        // btnApply is found through the synthetic view lookup on the dialog's content, so
        // setContentView must run first.
        dialog.btnApply.setOnClickListener { dialog.dismiss() }
        dialog.btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun prepareView() {
        // Brands passed in through newInstance are shown at once. With none, they are fetched
        // first and shown when the response arrives.
        if (brand_list.isEmpty()) {
            accessBrands()
        } else prepareBrands(brand_list)
    }

    private fun accessProductsCategory() {
        // Loads the categories for brandId with the activity as lifecycle owner. When exactly one
        // category comes back, it opens ProductSubCategoryNewActivity for it straight away.
        showProgress()
        productCategoryViewModel.accessCategories(getAppPreferenceManager().userEmail, brandId)
            .observe(baseActivity, {
                if (it != null && it.resultCode == 1) {
                    categories = it.catList
                    if (categories.size == 1) {
                        Intent(baseActivity, ProductSubCategoryNewActivity::class.java).apply {
                            this.putExtra("category", this@ProductCategoryFragment.categories[0])
                            startActivity(this)
                        }
                    }
                    dismissProgress()
                } else dismissProgress()
            })
    }

    private fun accessBrands() {
        brandViewModel.accessBrands(getAppPreferenceManager().userEmail).observe(
            viewLifecycleOwner, {
                try {
                    dismissProgress()
                    // Here resultCode is compared with the String "1", while the other responses
                    // compare it with the Int 1.
                    if (it != null && it.resultCode == "1") {
                        Log.e("brand_item", it.resultMsg)
                        // The fetched list replaces brand_list, so later searches filter the
                        // server result. An exception in this observer is only printed, and the
                        // grid stays as it was.
                        brand_list = it.BrandList
                        prepareBrands(brand_list)
                        dismissProgress()
                    } else dismissProgress()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        )
    }

    private fun attachViewModel() {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        productCategoryViewModel = ViewModelProvider(this).get(ProductCategoryViewModel::class.java)
        brandViewModel = ViewModelProvider(this).get(BrandViewModel::class.java)
    }

    private fun initView() {
        // Only the exact string "NEW" selects the new-brands title. Any other value, including the
        // empty default, gets the general brands title.
        if(toolbarTitle=="NEW"){
            (baseActivity as HomeActivity).setToolbarTitle(
                getString(R.string.browse_by_new_brands1),
                showNotification = true, showCart = true,
                showLogo = false
            )
        }else {
            (baseActivity as HomeActivity).setToolbarTitle(
                getString(R.string.browse_by_brands),
                showNotification = true, showCart = true,
                showLogo = false
            )
        }

        menu =(baseActivity as HomeActivity).getOptionsMenu()

        // The badge starts at "0" here; onResume then sets it to the stored cart count.
        setCount(baseActivity, "0")
        rvProducts.layoutManager = GridLayoutManager(baseActivity, 2)
        accessNewArrivals()
    }

    private fun accessNewArrivals() {
        showProgress()
        // Only the user email and the final "1" carry values; the eleven other filter arguments
        // are empty strings.
        homeViewModel.accessProducts(
            getAppPreferenceManager().userEmail,
            "", "", "", "", "",
            "", "", "", "", "", "",
            "1"
        ).observe(viewLifecycleOwner, {
            if (it != null && it.resultCode == 1) {
                // Replaces the whole product list with the response before the adapter is rebuilt.
                products = it.itemsList
                prepareNewArrivals()
                dismissProgress()
            } else dismissProgress()
        })
    }

    var products = ArrayList<Products>()
    private fun prepareNewArrivals() {
        // A new adapter is built on each response and bound to rvProducts1, which is a separate
        // list from the brand grid in rvProducts.
        productsListAdapter = ProductsListAdapter(baseActivity, "home", products,
        object : ProductsListAdapter.OnClickListener {
            override fun onClick(products: ArrayList<Products>, position: Int) {
                if(isEnabled) {
                    isEnabled = false
                    Handler().postDelayed({ isEnabled = true }, 500)
                    baseActivity.apply {
                        val intent = Intent(this, ProductDetailsActivity::class.java)
                        intent.putExtra("product", products[position] as Parcelable)
                        startActivityForResult(intent, Activity.RESULT_OK)
                    }
                }
            }
            override fun onClickAddToCart(products: ArrayList<Products>, position: Int) {
                    baseActivity.addToCart(products[position])
                    (baseActivity as HomeActivity).setCount(baseActivity, getAppPreferenceManager().cartCount)
            }
        }
        )
        rvProducts1.adapter = productsListAdapter

        // An empty or null result hides rvProducts1 entirely.
        if (products.isNullOrEmpty()) rvProducts1.hide()
        else rvProducts1.show()
    }

    /**
     * This does nothing until the host activity has supplied a menu. The cart icon must be a
     * LayerDrawable. If the icon is missing, the cast throws a NullPointerException.
     */
    private fun setCount(context: Context, count: String) {
        if (menu != null) {
            val menuItem: MenuItem? = menu?.findItem(R.id.action_cart)
            val icon = menuItem?.icon
            val layerDrawable = icon as LayerDrawable
            val badge: NotificationCountDrawable

            // Reusing a badge already in the ic_follower_count layer keeps one drawable per icon
            // across calls. mutate() before replacing the layer stops the change from reaching
            // other drawables loaded from the same resource.
            val reuse = layerDrawable.findDrawableByLayerId(R.id.ic_follower_count)
            badge = if (reuse is NotificationCountDrawable) {
                reuse
            } else NotificationCountDrawable(context)

            badge.setCount(count)
            layerDrawable.mutate()
            layerDrawable.setDrawableByLayerId(R.id.ic_follower_count, badge)
        }
    }


    /**
     * Uses the same badge logic as setCount, but on the action_notification icon. It also writes
     * into the ic_follower_count layer id, so that icon's layer list must define that id.
     */
    fun setNotificationCount(context: Context, count: String) {
        if (menu != null) {
            val menuItem: MenuItem? = menu?.findItem(R.id.action_notification)
            val icon = menuItem?.icon
            val layerDrawable = icon as LayerDrawable
            val badge: NotificationCountDrawable
            val reuse = layerDrawable.findDrawableByLayerId(R.id.ic_follower_count)
            badge = if (reuse is NotificationCountDrawable) {
                reuse
            } else NotificationCountDrawable(context)

            badge.setCount(count)
            layerDrawable.mutate()
            layerDrawable.setDrawableByLayerId(R.id.ic_follower_count, badge)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the cart badge each time the fragment resumes, for example after returning from
        // ProductDetailsActivity with new items in the cart.
        setCount(baseActivity, getAppPreferenceManager().cartCount)
    }


}
