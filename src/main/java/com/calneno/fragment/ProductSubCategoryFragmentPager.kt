/*
 * Shows one subcategory's products in a two-column grid, with a search card whose suggestions
 * toggle which products are selected. Selected products appear as removable chips in a filter bar
 * and narrow the grid to just those items. All state lives in filteredProduct and each item's
 * isSelected flag, which prepareSuggestions, prepareFilters and prepareProducts read and rewrite
 * in turn, each ending by refreshing the next. Every helper calls requireView(), so they only work
 * between onViewCreated and view destruction.
 */
package com.calneno.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calneno.R
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSubCategoryActivity
import com.calneno.adapter.ProductFilterAdapter
import com.calneno.adapter.ProductSuggestionAdapter
import com.calneno.adapter.ProductsListAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.CategoriesModel
import com.calneno.model.Products

class ProductSubCategoryFragmentPager(
    var categoryName: String,
    var categoriesModel: CategoriesModel,
    var groupCode: String,
    var products: ArrayList<Products>
) : BaseFragment() {
    /**
     * Despite the name, this holds every product of the page: addAll copies the references, so
     * isSelected changes also show on the objects in products.
     */
    var filteredProduct = ArrayList<Products>()
    /**
     * Replaced by a fresh list on every prepareSuggestions call.
     */
    var searchSuggestionProducts = ArrayList<Products>()

    /** For the fragment manager, which recreates the page after a rotation or a process restore. */
    constructor() : this("", CategoriesModel("", "", "", ""), "", ArrayList())

    /**
     * These adapters are built only when their RecyclerView has no adapter yet, and the later
     * refreshes in the else branches rely on that first build.
     */
    private lateinit var productFilterAdapter: ProductFilterAdapter
    private lateinit var productListAdapter: ProductsListAdapter
    private lateinit var productSuggestionAdapter: ProductSuggestionAdapter

    /**
     * Runs after the primary constructor has set products; the no-argument constructor leaves the
     * page empty.
     */
    init {
        filteredProduct.clear()
        filteredProduct.addAll(products)
    }

    companion object {
        /**
         * Only forwards its arguments to the primary constructor.
         */
        fun newInstance(
            categoryName: String,
            categoriesModel: CategoriesModel,
            groupCode: String,
            products: ArrayList<Products>
        ): ProductSubCategoryFragmentPager {
            return ProductSubCategoryFragmentPager(categoryName, categoriesModel, groupCode, products)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_sub_category_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Layout managers go on first so that the adapters attached next have one; the filter bar
        // starts hidden because nothing is selected yet.
        initView()
        prepareProducts(filteredProduct)
        requireView().findViewById<LinearLayout>(R.id.llFilter).hide()
        prepareClickListener()
        prepareSuggestions()
    }

    /**
     * Builds the grid adapter on the first call and afterwards only pushes the new list. With
     * moveToTop it scrolls to the first item, but only if the list is non-empty. It then rebuilds
     * suggestions from the current search text. Any exception is printed and swallowed, for
     * example requireView() failing after the view is gone.
     */
    fun prepareProducts(filteredProduct: ArrayList<Products>, moveToTop: Boolean = false) {
        try {
            if (requireView().findViewById<RecyclerView>(R.id.rvProducts).adapter == null) {
                productListAdapter = ProductsListAdapter(getBaseActivity(), "product_category", filteredProduct,
                    object : ProductsListAdapter.OnClickListener {
                        override fun onClick(products: ArrayList<Products>, position: Int) {
                            val intent = Intent(getBaseActivity(), ProductDetailsActivity::class.java)
                            intent.putExtra("product", products[position] as Parcelable)
                            // A negative request code means no result comes back, so this behaves
                            // like startActivity.
                            getBaseActivity().startActivityForResult(intent, -1, null)
                        }

                        override fun onClickAddToCart(products: ArrayList<Products>, position: Int) {
                            // After the item is added, the host activity's cart count is refreshed
                            // from the stored preference value; the cast requires the host to be
                            // ProductSubCategoryActivity.
                            getBaseActivity().addToCart(products[position])
                            (activity as ProductSubCategoryActivity).setCount(
                                getBaseActivity(), getAppPreferenceManager().cartCount
                            )
                        }
                    }
                )
                requireView().findViewById<RecyclerView>(R.id.rvProducts).adapter = productListAdapter
            } else {
                productListAdapter.notifyDataSetChanged("product_category", filteredProduct)

            }
            // An empty list shows the no-products view instead of leaving a blank grid.
            if (filteredProduct.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.clNoProducts).hide()
                if (moveToTop)
                    requireView().findViewById<RecyclerView>(R.id.rvProducts).smoothScrollToPosition(0)
            } else
                requireView().findViewById<ConstraintLayout>(R.id.clNoProducts).show()
            requireView().findViewById<EditText>(R.id.etSearchProducts).getInputText().let {
                prepareSuggestions(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches names by case-insensitive prefix: the key "ap" matches "Apple Juice" but not
     * "Grape". An empty key lists every product.
     */
    private fun prepareSuggestions(searchKey: String = "") {
        if (searchKey.isEmpty()) {
            searchSuggestionProducts = ArrayList()
            searchSuggestionProducts.addAll(filteredProduct)
        } else {
            searchSuggestionProducts = ArrayList()
            for (i in 0 until filteredProduct.size) {
                if (filteredProduct[i].itemName.toLowerCase().startsWith(searchKey.toLowerCase()))
                    searchSuggestionProducts.add(filteredProduct[i])
            }
        }
        if (requireView().findViewById<RecyclerView>(R.id.rvSuggestions).adapter == null) {
            productSuggestionAdapter = ProductSuggestionAdapter(
                getBaseActivity(), searchSuggestionProducts, object : ProductSuggestionAdapter.OnClickListener {
                    override fun onClick(products: ArrayList<Products>, position: Int) {

                        // A null flag counts as unselected, so the first tap selects and the next
                        // one deselects.
                        if (products[position].isSelected == null)
                            products[position].isSelected = true
                        else
                            products[position].isSelected = !products[position].isSelected!!
                        // Writes the toggled item back over the first entry with the same
                        // itemCode.
                        for (j in 0 until filteredProduct.size) {
                            if (filteredProduct[j].itemCode == products[position].itemCode) {
                                filteredProduct[j] = products[position]
                                break
                            }
                        }
                        // The prepareFilters call below ends in prepareProducts, which rebuilds
                        // the suggestions again from the current search text.
                        prepareSuggestions(searchKey)
                        prepareFilters(filteredProduct)
                    }
                })
            requireView().findViewById<RecyclerView>(R.id.rvSuggestions).adapter = productSuggestionAdapter
        } else {
            productSuggestionAdapter.notifyDataSetChanged(searchSuggestionProducts)
        }
    }

    /**
     * Lists the selected products as horizontal chips. Tapping a chip clears that product's flag
     * and refreshes both the chips and the suggestions.
     */
    private fun prepareFilters(products: ArrayList<Products>) {
        if (requireView().findViewById<RecyclerView>(R.id.rvFilters).adapter == null) {
            productFilterAdapter = ProductFilterAdapter(getBaseActivity(), getSelectedList(products),
                object : ProductFilterAdapter.OnClickListener {
                    override fun onClick(products: ArrayList<Products>, position: Int) {
                        for (j in 0 until filteredProduct.size) {
                            if (filteredProduct[j].itemCode == products[position].itemCode) {
                                filteredProduct[j].isSelected = false
                                break
                            }
                        }
                        // Removes the chip from the adapter's own list; the call below rebuilds
                        // the chips from the flags anyway.
                        products.removeAt(position)
                        prepareFilters(filteredProduct)
                        requireView().findViewById<EditText>(R.id.etSearchProducts).getInputText().let {
                            prepareSuggestions(it)
                        }
                    }
                }
            )
            requireView().findViewById<RecyclerView>(R.id.rvFilters).adapter = productFilterAdapter
        } else {
            productFilterAdapter.notifyDataSetChanged(getSelectedList(products))
        }

        // With nothing selected, the bar is hidden, etSearch is cleared and the full list returns.
        // Otherwise etSearch shows the names joined by commas, so [Apple, Milk] becomes "Apple,
        // Milk", and the grid shows only the selection, scrolled to the top.
        if (getSelectedList(products).isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llFilter).hide()
            requireView().findViewById<EditText>(R.id.etSearch).setText("")
            prepareProducts(filteredProduct)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFilter).show()
            requireView().findViewById<EditText>(R.id.etSearch).setText(
                getSelectedList(filteredProduct).map { it.itemName }.toString().replace("[", "").replace("]", "")
            )
            prepareProducts(getSelectedList(filteredProduct), true)
        }
    }

    /**
     * Returns a new list of the items whose flag is true, in their original order; a null flag is
     * left out.
     */
    private fun getSelectedList(products: ArrayList<Products>): ArrayList<Products> {
        val list: ArrayList<Products> = ArrayList()
        for (i in 0 until products.size) {
            if (products[i].isSelected != null) {
                if (products[i].isSelected!!) {
                    list.add(products[i])
                }
            }
        }
        return list
    }

    /**
     * Tapping etSearch opens the search card and ivSearch closes it. Every edit of
     * etSearchProducts re-filters the suggestions.
     */
    private fun prepareClickListener() {
        requireView().findViewById<EditText>(R.id.etSearch).setOnClickListener {
            requireView().findViewById<CardView>(R.id.cvSearchDetail).show()
        }
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            requireView().findViewById<CardView>(R.id.cvSearchDetail).hide()
        }
        requireView().findViewById<EditText>(R.id.etSearchProducts).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text falls back to the default key, which lists every product.
                if (s!!.toString().isEmpty()) {
                    prepareSuggestions()
                } else {
                    prepareSuggestions(s.toString())
                }
            }
        })
    }

    /**
     * Sets a two-column grid for products, a horizontal row for the chips and a vertical list for
     * the suggestions.
     */
    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvProducts).layoutManager =
            GridLayoutManager(getBaseActivity(), 2)
        requireView().findViewById<RecyclerView>(R.id.rvFilters).layoutManager =
            LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvSuggestions).layoutManager =
            LinearLayoutManager(getBaseActivity())
    }
}
