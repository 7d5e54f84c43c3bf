/*
 * Shows a two-column grid of brands that a search box filters by name prefix, and below it a
 * product list loaded from HomeViewModel. onViewCreated attaches three fragment-scoped view
 * models, sets the toolbar, grid layout and product fetch, then either renders the brands handed
 * in through newInstance or fetches them, and finally wires the listeners. brand_list always holds
 * the full unfiltered brands; prepareBrands builds a filtered copy and pushes it into a single
 * brandAdapter that is created once and then reused. Add-to-cart actions from either list go
 * through getBaseActivity().addToCart and then redraw the cart badge in the HomeActivity toolbar
 * menu.
 */
package com.calneno.fragment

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
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.calneno.R
import com.calneno.activity.CategoryActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSubCategoryNewActivity
import com.calneno.adapter.BrandsAdapter1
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

/**
 * Its state lives in plain fields: newInstance fills the brand and toolbar fields, and the view
 * models and adapters are filled during onViewCreated.
 */
class ProductCategoryFragment1 : BaseFragment() {

    private var productCategoryAdapter: ProductCategoryAdapter? = null
    private lateinit var productsListAdapter: ProductsListAdapter
    var categories: ArrayList<CategoriesModel> = ArrayList()
    /**
     * The full brand list, left untouched by filtering, so clearing the search box can bring back
     * every brand.
     */
    var brand_list: LinkedList<BrandsList> = LinkedList()
    var brandId: String = ""
    /**
     * Only the exact, case-sensitive value "NEW" selects the new-brands title; any other value,
     * including the empty default, selects the plain brands title.
     */
    var toolbarTitle: String = ""
    /**
     * Replaced as a whole by each successful product fetch and handed to ProductsListAdapter.
     */
    var products: ArrayList<Products> = ArrayList()
    /**
     * Tap gate for the product list: it turns false on a tap and back to true 500 ms later.
     */
    var isEnabled = true
    lateinit var homeViewModel: HomeViewModel
    /**
     * Options menu borrowed from HomeActivity in initView; while it is null, both badge methods do
     * nothing.
     */
    var menu: Menu? = null
    lateinit var productCategoryViewModel: ProductCategoryViewModel
    lateinit var brandViewModel: BrandViewModel
    /**
     * Created only on the first prepareBrands call that finds rvProducts without an adapter, so it
     * must not be read before that.
     */
    lateinit var brandAdapter: BrandsAdapter1

    companion object {
        /**
         * Creates the fragment with preloaded brands, the selected brand id and the toolbar mode.
         */
        fun newInstance(brand_list: LinkedList<BrandsList>, brand_id: String, toolbarTitle: String): ProductCategoryFragment1 {
            val fragment = ProductCategoryFragment1()
            // Stores the caller's list object itself; a non-empty list makes prepareView skip the
            // brand fetch.
            fragment.brand_list = brand_list
            fragment.brandId = brand_id
            fragment.toolbarTitle = toolbarTitle
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view models are lateinit, so they must be attached before initView and prepareView
        // use them; initView also sets the grid layout manager before prepareView attaches the
        // brand adapter.
        attachViewModel()
        initView()
        prepareView()
        prepareClickListener()
        prepareTextChangeListener()
    }

    private fun prepareTextChangeListener() {
        etSearchCategories.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit; an empty query shows every brand, and any other text filters
                // by prefix.
                if (s.toString().length == 0) prepareBrands(brand_list, "")
                else prepareBrands(brand_list, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Keeps the brands whose BrandName starts with the query, with both sides lower-cased, so "AL"
     * keeps "Alpha" and "Almond" but drops "Beta" and "Metal". The first call creates the adapter,
     * and later calls only swap its data.
     */
    private fun prepareBrands(brand_list: LinkedList<BrandsList>, strSearch: String = "") {

        val newList = LinkedList<BrandsList>()
        if (strSearch.isNotEmpty()) {
            for (i in brand_list.indices) {
                if (brand_list[i].BrandName.toLowerCase()
                                .startsWith(strSearch.toLowerCase())) {
                    newList.add(brand_list[i])
                }
            }

        } else {
            newList.addAll(brand_list)
        }
        Log.e("category_size", "${newList.size}")
        // A freshly inflated view has no adapter, so this branch runs once per view and builds the
        // click callbacks; later searches take the else branch.
        if (rvProducts.adapter == null) {
            Log.e("adapter_received", "adapter_received")
            brandAdapter = BrandsAdapter1(getBaseActivity(), object : BrandsAdapter1.OnClickListener {
                // The list and position come from the adapter, so the position indexes into the
                // filtered list being shown, not brand_list.
                override fun onClick(brands_list: LinkedList<BrandsList>, position: Int) {
                    startActivity(Intent(getBaseActivity(), CategoryActivity::class.java).apply {
                        putExtra("brand_id", brands_list[position].BrandId)
                    })
                    Log.e("categories12", Gson().toJson(brands_list[position]))
                }

                override fun onClickAddToCart(brands_list: LinkedList<BrandsList>, position: Int) {

                    // Brand rows are turned into a Products object because addToCart takes
                    // Products.
                    val cartProduct = getProductAtPosition(brands_list, position)

                    val filteredCartProduct =
                            ArrayList<Products>().apply {
                                if (cartProduct != null) {
                                    add(cartProduct)
                                }
                            }

                    // After the add, the activity's badge is redrawn from the cart count held in
                    // app preferences.
                    getBaseActivity().addToCart(filteredCartProduct.get(0))

                    (getBaseActivity() as HomeActivity).setCount(getBaseActivity(),
                            getAppPreferenceManager().cartCount)
                }
            })
            rvProducts.adapter = brandAdapter
            brandAdapter.setBrands(newList)
        } else {
            brandAdapter.setBrands(newList)
        }
    }

    /**
     * Returns null for any position outside 0 until size; with three brands, position 3 or -1
     * gives null.
     */
    fun getProductAtPosition(brandsList: LinkedList<BrandsList>, position: Int): Products? {
        return if (position in 0 until brandsList.size) {
            convertBrandToProduct(brandsList[position])
        } else {
            null
        }
    }

    /**
     * Copies one brand row into a Products object. Null text fields become "", and a null Price,
     * Percentage, Amount or TaxRate becomes 0.0. Quantity, Selected, ChnLength and ChnHeight stay
     * null when missing.
     */
    fun convertBrandToProduct(brand: BrandsList): Products {

        val DBID: String = brand.DBID ?:""
        val ImageUrl: String=brand.ImageUrl?:""
        val AltUOM: String = brand.AltUOM?:""
        val Content: String = brand.Content?:""
        val ItemCode: String = brand.ItemCode?:""
        val ItemGroup: String = brand.ItemGroup?:""
        val ItemName: String = brand.ItemName?:""
        val ItemPopular: String = brand.ItemPopular?:""
        val Price: Double = brand.Price?:0.0
        val BWeight1: String = brand.BWeight1?:""
        val Percentage: Double = brand.Percentage?:0.0
        val Amount: Double = brand.Amount?:0.0
        val DiscountPercent: String = brand.DiscountPercent?:""
        val DiscountAmount: String = brand.DiscountAmount?:""
        val SlpCode: String = brand.SlpCode?:""
        val PriceDisplay: String = brand.PriceDisplay?:""
        val CreateDate: String = brand.CreateDate?:""
        val SubCategory1: String = brand.SubCategory1?:""
        val SubCategory2: String = brand.SubCategory2?:""
        val SubCategory3: String = brand.SubCategory3?:""
        val SubCategory4: String = brand.SubCategory4?:""
        val LineNum: String =brand.LineNum?:""
        val TaxCode: String =brand.TaxCode?:""
        val UOM: String =brand.UOM ?:""
        // Converted only when present, so a missing quantity or selection flag reaches Products as
        // null rather than a default.
        val Quantity: Double? =brand.Quantity?.toDouble()
        val Selected: Boolean? =brand.isSelected?.toBoolean()
        val ChnLength: Double? =brand.ChnLength
        val ChnHeight: Double? =brand.ChnHeight
        val taxRate: Double =brand.TaxRate?:0.0

        // Arguments are positional and in a different order from the locals above (AltUOM comes
        // first and DBID third), so any change must follow the Products constructor's parameter
        // order.
        return  Products(AltUOM,
        Content,
        DBID,
        ImageUrl,
        ItemCode,
        ItemGroup ,
        ItemName,
        ItemPopular,
        Price,
        BWeight1,
        Percentage,
        Amount,
        DiscountPercent,
        DiscountAmount,
        SlpCode,
        PriceDisplay,
        CreateDate,
        SubCategory1,
        SubCategory2,
        SubCategory3,
        SubCategory4,
        LineNum,
        TaxCode,
        UOM,
        Quantity,
        Selected,
        ChnLength,
        ChnHeight,
        taxRate)
    }

    /**
     * Each tap builds and shows a new dialog instance.
     */
    private fun prepareClickListener() {
        tvSortBy.setOnClickListener {
            showSortByDialog()
        }
        tvFilter.setOnClickListener {
            showFilterDialog()
        }

    }

    private fun showSortByDialog() {
        val dialog = Dialog(getBaseActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_sort_by)
        dialog.show()
    }

    private fun showFilterDialog() {
        val dialog = Dialog(getBaseActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_filter)
        dialog.btnApply.setOnClickListener { dialog.dismiss() }
        dialog.btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * An empty brand list means nothing was passed in through newInstance, so the brands are
     * fetched; otherwise the given list is rendered unfiltered.
     */
    private fun prepareView() {
        if (brand_list.isEmpty()) {
            accessBrands()//API call
        } else {
            prepareBrands(brand_list, "")
        }
    }

    private fun accessProductsCategory() {
        showProgress()
        productCategoryViewModel.accessCategories(
                getAppPreferenceManager().userEmail,
                brandId
        ).observe(getBaseActivity(), { productCategoryModel ->
            if (productCategoryModel != null) {
                if (productCategoryModel.resultCode == 1) {
                    with(productCategoryModel) {
                        categories = catList

                        if (categories.size == 1) {
                            val intent = Intent(
                                    getBaseActivity(),
                                    ProductSubCategoryNewActivity::class.java
                            )
                            intent.putExtra("category", categories[0])
                            startActivity(intent)
                        }
                        dismissProgress()
                    }
                } else {
                    dismissProgress()
                }
            } else {
                dismissProgress()
            }
        })
    }

    /**
     * Observed with viewLifecycleOwner, so updates stop once the view is destroyed. Success is the
     * string "1" here, while the product responses compare an Int 1. Any exception thrown inside
     * the callback is printed and otherwise ignored.
     */
    private fun accessBrands() {
        brandViewModel.accessBrands(
                getAppPreferenceManager().userEmail
        ).observe(viewLifecycleOwner, { brandsResponse ->
            try {
                // This fetch shows no progress of its own; it hides whatever progress is on screen
                // as soon as any response arrives.
                dismissProgress()
                if (brandsResponse != null) {
                    if (brandsResponse.resultCode == "1") {
                        with(brandsResponse) {
                            Log.e("brand_item", this.resultMsg)
                            // Replaces the stored list with the server's list and renders it
                            // unfiltered, whatever text is in the search box at that moment.
                            brand_list = BrandList
                            prepareBrands(brand_list, "")
                            dismissProgress()
                        }
                    } else {
                        dismissProgress()
                    }
                } else {
                    dismissProgress()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun attachViewModel() {
        // ViewModelProvider(this) scopes each view model to this fragment, so they are kept across
        // configuration changes of the fragment and are separate from any instances held by the
        // activity.
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        productCategoryViewModel =
                ViewModelProvider(this).get(ProductCategoryViewModel::class.java)
        brandViewModel =
                ViewModelProvider(this).get(BrandViewModel::class.java)
    }

    private fun initView() {
        // The four boolean flags are passed to HomeActivity unchanged in both branches; only the
        // title string differs.
        if (toolbarTitle.equals("NEW")) (getBaseActivity() as HomeActivity).setToolbarTitle(
                getString(
                        R.string.browse_by_new_brands
                ), true, true, false, false
        )
        else (getBaseActivity() as HomeActivity).setToolbarTitle(
                getString(
                        R.string.browse_by_brands
                ), true, true, false, false
        )

        // Taken once here; if the activity has not built its menu yet, this stays null and no
        // badge is drawn.
        menu = (getBaseActivity() as HomeActivity).getOptionsMenu()

        // Resets the badge to "0" first; onResume, which runs after onViewCreated, then writes the
        // stored cart count.
        setCount(getBaseActivity(), "0")

        // Two columns; the brand adapter attached later by prepareBrands uses this layout.
        rvProducts.layoutManager = GridLayoutManager(getBaseActivity(), 2)

        accessNewArrivals()
    }

    private fun accessNewArrivals() {
        showProgress()
        // Sends the user email, eleven empty strings and "1" as the last argument. Only resultCode
        // 1 replaces the product list, and progress is hidden for every response, including null.
        homeViewModel.accessProducts(
                getAppPreferenceManager().userEmail,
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
        )
                .observe(viewLifecycleOwner, { productsListResponseModel ->
                    if (productsListResponseModel != null) {
                        if (productsListResponseModel.resultCode == 1) {
                            with(productsListResponseModel) {
                                products = itemsList
                                prepareNewArrivals()
                            }
                        }
                    }
                    dismissProgress()
                })
    }

    private fun prepareNewArrivals() {
        // Builds a new adapter in "home" mode on each successful fetch, replacing the previous one
        // on rvProducts1.
        productsListAdapter =
                ProductsListAdapter(
                        getBaseActivity(), "home", products,
                        onClickListener = object : ProductsListAdapter.OnClickListener {
                            override fun onClick(products: ArrayList<Products>, position: Int) {
                                // Taps that arrive while the gate is closed are dropped, so a
                                // quick double tap opens only one details screen.
                                if (isEnabled) {
                                    isEnabled = false
                                    Handler().postDelayed({
                                        isEnabled = true
                                    }, 500L)
                                    // A negative request code means no result is delivered back,
                                    // so this acts like a plain startActivity.
                                    getBaseActivity().startActivityForResult(
                                            Intent(
                                                    getBaseActivity(),
                                                    ProductDetailsActivity::class.java
                                            ).also {
                                                // Cast to Parcelable to pick the Parcelable overload
                                                // of putExtra.
                                                it.putExtra("product", products[position] as Parcelable)
                                            }, -1, null
                                    )
                                }
                            }

                            override fun onClickAddToCart(
                                    products: ArrayList<Products>,
                                    position: Int
                            ) {
                                // Adds the tapped product, then redraws the badge from the stored
                                // cart count.
                                getBaseActivity().addToCart(products[position])
                                (getBaseActivity() as HomeActivity).setCount(
                                        getBaseActivity(),
                                        getAppPreferenceManager().cartCount
                                )
                            }
                        }
                )

        rvProducts1.adapter = productsListAdapter

        // Hides the list when the server returned no items or a null list.
        if (products.isNullOrEmpty()) rvProducts1.hide() else rvProducts1.show()
    }


    /**
     * Draws the count into the cart menu icon, which must be a LayerDrawable. It reuses the
     * NotificationCountDrawable already in the ic_follower_count layer, or creates one, and
     * mutates the icon so the change does not spread to other users of the same drawable.
     */
    private fun setCount(context: Context, count: String?) {
        if (menu != null) {
            val menuItem = menu?.findItem(R.id.action_cart)
            val icon: LayerDrawable = menuItem?.icon as LayerDrawable
            val badge: NotificationCountDrawable
            // Reuse drawable if possible
            val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
            badge = if (reuse != null && reuse is NotificationCountDrawable) {
                reuse
            } else {
                NotificationCountDrawable(context)
            }
            badge.setCount(count)
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
        }
    }

    /**
     * Same steps as setCount, but for the notification menu item's icon.
     */
    fun setNotificationCount(context: Context, count: String) {
        if (menu != null) {
            val menuItem = menu?.findItem(R.id.action_notification)
            val icon: LayerDrawable = menuItem?.icon as LayerDrawable
            val badge: NotificationCountDrawable
            // Reuse drawable if possible
            val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
            badge = if (reuse != null && reuse is NotificationCountDrawable) {
                reuse
            } else {
                NotificationCountDrawable(context)
            }
            badge.setCount(count)
            icon.mutate()
            icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the fragment becomes visible, so the badge also shows items added on the
        // product details screen.
        setCount(getBaseActivity(), getAppPreferenceManager().cartCount)
    }
}
