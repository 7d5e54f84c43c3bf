/*
 * Drives the catalogue screens end to end under Robolectric. Each test logs in, launches a screen
 * with the extras its callers give, and waits on a condition until the loaded lists appear. It
 * then taps views and checks texts, started intents, toasts, the cart in prefs and the cart badge.
 * Lists are read through CatalogueViews, which builds and binds a fresh holder per position
 * instead of reading attached children, so rows off screen can be checked too. Tests needing their
 * own products add item groups to the backend's store under its lock and remove them in a finally
 * block.
 */
package com.calneno

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calneno.CatalogueViews.badge
import com.calneno.CatalogueViews.row
import com.calneno.CatalogueViews.rowText
import com.calneno.CatalogueViews.rows
import com.calneno.CatalogueViews.texts
import com.calneno.activity.CategoryActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.HomeCategorizedActivity
import com.calneno.activity.NotificationsActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSearchActivity
import com.calneno.activity.ProductSubCategoryActivity
import com.calneno.activity.ProductSubCategoryNewActivity
import com.calneno.activity.ProductSubCategoryUpdatedActivity
import com.calneno.fragment.ProductCategoryFragment
import com.calneno.fragment.ProductCategoryFragment1
import com.calneno.fragment.ProductSubCategoryFragmentPager
import com.calneno.fragment.ProductSubCategoryUpdatedFragmentPager
import com.calneno.model.CategoriesModel
import com.calneno.model.Products
import com.calneno.stub.Store
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J11 to J15: brands and categories, category products, search, product details and adding to the cart. */
class CatalogueTest : AppTest() {

    /**
     * Category model passed as the "category" extra by three tests; where models are compared,
     * assertEquals relies on the model's equals.
     */
    private val welding = CategoriesModel("Welding Machines", "Welding Machines", "ELEC", "https://images.example/categories/welding-machines.png")

    /**
     * findViewById gives null when the activity has no view with that id, which is why several
     * waits call the result with ?. before the adapter exists.
     */
    private fun list(activity: android.app.Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    /**
     * Reads the name of every adapter position through a freshly bound row, so positions never
     * laid out are covered; a list with no adapter yet gives an empty list instead of failing.
     */
    private fun names(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).map { rowText(list, it, R.id.tvProductName) }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private fun shown(view: View) = view.visibility == View.VISIBLE

    /** Opens category products as CategoryActivity does and waits for every item group's first page. */
    private fun openCategory(category: CategoriesModel, count: Int): ProductSubCategoryNewActivity {
        // The count is compared with ==, so the condition stays false both when fewer and when
        // more items have loaded than count.
        val screen = launch(ProductSubCategoryNewActivity::class.java, Intent().putExtra("category", category))
        waitFor("the category's products") { list(screen, R.id.rvProducts).adapter?.itemCount == count }
        return screen
    }

    /** Opens the search bar from the menu and gives its text field. */
    private fun openSearch(screen: ProductSubCategoryNewActivity): EditText {
        // The !! throws if the screen's menu has not been set yet, so callers open and load the
        // screen before asking for the search bar.
        screen.menu!!.performIdentifierAction(R.id.action_search, 0)
        // Walks the bar breadth-first: each step of generateSequence turns one level of views into
        // all children of its ViewGroups, and ifEmpty ends the sequence at a level with none.
        // flatten then yields views level by level, so the shallowest EditText wins; a bar without
        // one throws NoSuchElementException.
        return screen.findViewById<ViewGroup>(R.id.search_view).let { bar -> generateSequence(listOf<View>(bar)) { level -> level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else listOf() }.ifEmpty { null } }.flatten().first { it is EditText } as EditText }
    }

    /** The product as the stand-in lists it. */
    private fun listed(itemCode: String): Products {
        // Takes the same store lock as addProducts and removeProducts, so the lookup does not
        // overlap their writes; the empty second argument is passed as it stands.
        val product = synchronized(backend.store()) { backend.store().product(itemCode, "") }
        // Serialising the store's product to JSON and reading it back as Products maps fields by
        // their JSON names, turning the store's shape into the app model; unmatched fields keep
        // their defaults.
        return com.google.gson.Gson().let { it.fromJson(it.toJson(product), Products::class.java) }
    }

    /** Opens product details as a list does and waits for the product's own answer and its [offers]. */
    private fun openDetails(itemCode: String, offers: Int = 0): ProductDetailsActivity {
        // The cast picks the Parcelable overload of putExtra, matching the getParcelableExtra
        // reads the tests make on intents that carry a product.
        val details = launch(ProductDetailsActivity::class.java, Intent().putExtra("product", listed(itemCode) as android.os.Parcelable))
        waitFor("the product and its offers") {
            // All three parts are needed: a set menu shows the screen is built, the closed
            // progress dialog that the product answer arrived, and the offers count that the
            // offers answer was bound; !! throws if the offers list has no adapter yet.
            details.menu != null && !details.customProgressDialog.isShowing && list(details, R.id.recycle_offers).adapter!!.itemCount == offers
        }
        return details
    }

    /**
     * Gives the current text as a String, so formatted prices are compared character for
     * character, currency sign and separators included.
     */
    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * setText fires the field's text watchers at once, so totals, filters and searches tied to the
     * field update before the next assertion runs.
     */
    private fun type(activity: android.app.Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /** Adds products of one item group (in a category of their own) to the stand-in's catalogue. */
    private fun addProducts(group: String, category: String, vararg products: Store.Product) = synchronized(backend.store()) {
        // The group carries its own Category value, so opening a CategoriesModel for that category
        // lists only the products added here; GroupName repeats the code.
        backend.store().itemGroups.add(Store.ItemGroup().apply { GroupCode = group; GroupName = group; Category = category; DBID = "DIST" })
        // apply changes each passed product in place, setting its group, a DBID of "DIST", a tax
        // rate of 18 and the unit "Nos" before it is stored.
        for (p in products) backend.store().products.add(p.apply { ItemGroup = group; DBID = "DIST"; TaxRate = 18.0; UOM = "Nos" })
    }

    /**
     * Both removals sit under one lock, so a reader taking the lock sees the group and its
     * products either both present or both gone; an unknown group removes nothing.
     */
    private fun removeProducts(group: String) = synchronized(backend.store()) {
        backend.store().products.removeIf { it.ItemGroup == group }
        backend.store().itemGroups.removeIf { it.GroupCode == group }
    }

    /**
     * Dates are given as year-month-day text, so their text order is their date order; popular
     * takes "Y" or "N", which the popularity sort reads.
     */
    private fun product(code: String, price: Double, created: String = "", popular: String = "N") =
        Store.Product().apply { ItemCode = code; ItemName = code; Price = price; CreateDate = created; ItemPopular = popular }

    @Test
    fun drawerProductsLeadFromBrandsToCategories() {
        logIn()
        val home = launch(HomeActivity::class.java)
        waitFor("the drawer") { home.menu != null }
        // The products entry lives in the drawer header, so the tap goes through home.drawerHeader
        // rather than the activity's content view.
        home.drawerHeader.findViewById<View>(R.id.llProducts).performClick()
        waitFor("the brands and new arrivals") {
            // Waits until the brand fragment is the first fragment and both its lists have
            // adapters: brands in rvProducts and new arrivals in rvProducts1.
            home.supportFragmentManager.fragments.firstOrNull() is ProductCategoryFragment1 &&
                list(home, R.id.rvProducts)?.adapter != null && list(home, R.id.rvProducts1)?.adapter != null
        }
        assertEquals("Browse by Brands", text(home, R.id.toolbarTitle))
        assertEquals(listOf("Voltix", "ArcPro", "Indicus", "SteelCore"), rows(list(home, R.id.rvProducts)))
        assertEquals(10, list(home, R.id.rvProducts1).adapter!!.itemCount)
        row(list(home, R.id.rvProducts1), 0).findViewById<View>(R.id.cvContainer).performClick()
        // nextStarted gives the intent the activity started next; its "product" extra carries the
        // tapped new-arrival item.
        assertEquals("DS-PU-001", nextStarted(home).getParcelableExtra<Products>("product")!!.itemCode)

        // the brand search keeps names starting with the text
        type(home, R.id.etSearchCategories, "ARC")
        // The brand filter matches from the start of a name and ignores case: "ARC" keeps one
        // brand, while "pro", which sits inside that name but not at its start, keeps none.
        assertEquals(listOf("ArcPro"), rows(list(home, R.id.rvProducts)))
        type(home, R.id.etSearchCategories, "pro")
        assertEquals(listOf<String>(), rows(list(home, R.id.rvProducts)))
        type(home, R.id.etSearchCategories, "arc")
        // With the filter back to one brand, row 0 is that brand, and its tap hands "B02" to
        // CategoryActivity as "brand_id".
        row(list(home, R.id.rvProducts), 0).findViewById<View>(R.id.cvContainer).performClick()
        var intent = nextStarted(home)
        assertEquals(CategoryActivity::class.java.name, intent.component!!.className)
        assertEquals("B02", intent.getStringExtra("brand_id"))

        // ArcPro has one category: it goes straight on
        var categories = launch(CategoryActivity::class.java, intent)
        intent = nextStarted(categories)
        assertEquals(ProductSubCategoryNewActivity::class.java.name, intent.component!!.className)
        assertEquals("Safety Gear", (intent.getSerializableExtra("category") as CategoriesModel).categoryId)
        assertTrue(categories.isFinishing)

        // Clearing the text restores the full brand list; row 0 is then a brand whose category
        // list holds two entries.
        type(home, R.id.etSearchCategories, "")
        row(list(home, R.id.rvProducts), 0).findViewById<View>(R.id.cvContainer).performClick()
        categories = launch(CategoryActivity::class.java, nextStarted(home))
        waitFor("the categories") { list(categories, R.id.rvCategories).adapter != null }
        assertEquals(listOf("Welding Machines", "Electrodes"), rows(list(categories, R.id.rvCategories)))
        // "el" keeps only the category whose name begins with it, the same prefix rule as for
        // brands.
        type(categories, R.id.etSearchCategories, "el")
        assertEquals(listOf("Electrodes"), rows(list(categories, R.id.rvCategories)))
        row(list(categories, R.id.rvCategories), 0).findViewById<View>(R.id.cvContainer).performClick()
        // The model is compared through its equals, so all four constructor values must match what
        // the list passed on.
        assertEquals(CategoriesModel("Electrodes", "Electrodes", "ELEC", "https://images.example/categories/electrodes.png"),
            nextStarted(categories).getSerializableExtra("category"))
    }

    @Test
    fun newArrivalsOpenTheTappedEntry() {
        logIn()
        val home = launch(HomeActivity::class.java)
        waitFor("the home lists") {
            // Waits for the brands adapter, at least one new-arrival entry and the menu, because
            // the badge check below reads the menu's cart icon.
            list(home, R.id.rvNewArrivalsBrands)?.adapter != null && (list(home, R.id.rvNewArrivals1)?.adapter?.itemCount ?: 0) > 0 && home.menu != null
        }
        home.findViewById<View>(R.id.tvNewArrivalBrandsViewAll).performClick()
        // The view-all tap swaps in ProductCategoryFragment, whose list mixes category entries and
        // product entries.
        waitFor("the new arrivals") { home.supportFragmentManager.fragments.firstOrNull() is ProductCategoryFragment && list(home, R.id.rvProducts)?.adapter != null }
        assertEquals("New Arrivals", text(home, R.id.toolbarTitle))
        val entries = list(home, R.id.rvProducts)

        // a category entry opens its products, a product entry that product
        row(entries, 1).findViewById<View>(R.id.cvContainer1).performClick()
        assertEquals("Electrodes", (nextStarted(home).getSerializableExtra("category") as CategoriesModel).categoryId)
        row(entries, 6).findViewById<View>(R.id.cvContainer1).performClick()
        assertEquals("INDICUS WOODFINA 2K PU MATT 1 LTR", nextStarted(home).getParcelableExtra<Products>("product")!!.itemName)
        // The plus on entry 7 stores that product in the cart kept in prefs, and the cart icon's
        // badge counts it.
        row(entries, 7).findViewById<View>(R.id.ivPlus).performClick()
        assertEquals("DS-CL-GI10", prefs.cartItemList.single().itemCode)
        assertEquals("1", badge(home.menu!!.findItem(R.id.action_cart).icon))

        // a recycled row shows what a fresh one does, priced or not
        @Suppress("UNCHECKED_CAST") val adapter = entries.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A single holder is created once and reused for every pair of positions below.
        val holder = adapter.createViewHolder(entries, 0)
        // For each ordered pair, binding before and then after must leave the holder equal to a
        // fresh row of after: same shown texts and same visibility of the plus button. With n
        // entries that is n × n pairs, so each bind has to set every text and visibility itself
        // instead of keeping what the previous binding left.
        for (before in 0 until adapter.itemCount) for (after in 0 until adapter.itemCount) {
            adapter.bindViewHolder(holder, before)
            adapter.bindViewHolder(holder, after)
            val fresh = row(entries, after)
            assertEquals(texts(fresh), texts(holder.itemView))
            assertEquals(shown(fresh.findViewById(R.id.ivPlus)), shown(holder.itemView.findViewById(R.id.ivPlus)))
        }
    }

    @Test
    fun categoryProductsBySubCategorySearchSortAndFilter() {
        logIn()
        // openCategory waits until exactly five products from the category's groups are listed.
        val screen = openCategory(welding, 5)
        val products = list(screen, R.id.rvProducts)
        assertEquals(listOf("Single Phase", "Three Phase"), rows(list(screen, R.id.rvLevelOneCategories)))
        // item group by item group
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER", "VOLTIX ARC 250 IGBT INVERTER WELDER", "VOLTIX ARC 400 THREE PHASE WELDER",
            "ARCPRO MIG 250 WELDER", "ARCPRO MIG 350 WELDER"), names(products))
        // prices with GST, before and after the discount; none for a price on request
        assertEquals("10 %\nOFF|VOLTIX ARC 200 IGBT INVERTER WELDER|₹17,110.00|₹15,399.00|per Nos", texts(row(products, 0)))
        // A price-on-request row hides its offer, prices and unit, and texts skips hidden views,
        // so the row reads as the name alone.
        assertEquals("ARCPRO MIG 250 WELDER", texts(row(products, 3)))

        // search
        val search = openSearch(screen)
        search.setText("mig")
        // The search replaces the list with its matches and hides the level-one strip while it is
        // open.
        waitFor("the search") { names(products) == listOf("ARCPRO MIG 250 WELDER", "ARCPRO MIG 350 WELDER") }
        assertTrue(!shown(screen.findViewById(R.id.llLevelOneCategories)))
        search.setText("zzz")
        waitFor("the empty state") { products.adapter!!.itemCount == 0 }
        assertTrue(shown(screen.findViewById(R.id.clNoProducts)))
        // Back closes the search first rather than the screen: all five products and the level-one
        // strip return, and the empty state hides.
        screen.onBackPressed()
        assertEquals(5, products.adapter!!.itemCount)
        assertTrue(!shown(screen.findViewById(R.id.clNoProducts)))
        assertTrue(shown(screen.findViewById(R.id.llLevelOneCategories)))

        // sort by price, high to low, then only the band above 5000
        screen.findViewById<View>(R.id.tvSortBy).performClick()
        // getLatestDialog is read straight after the tap that shows the dialog; the chosen radio
        // button only takes effect through btnApplySort.
        ShadowDialog.getLatestDialog().let {
            it.findViewById<RadioButton>(R.id.rbPriceHighToLow).isChecked = true
            it.findViewById<View>(R.id.btnApplySort).performClick()
        }
        // High to low orders all five by price across their groups, no longer group by group.
        assertEquals(listOf("ARCPRO MIG 350 WELDER", "VOLTIX ARC 400 THREE PHASE WELDER", "ARCPRO MIG 250 WELDER",
            "VOLTIX ARC 250 IGBT INVERTER WELDER", "VOLTIX ARC 200 IGBT INVERTER WELDER"), names(products))

        // sub-category levels 1 to 4
        row(list(screen, R.id.rvLevelOneCategories), 0).findViewById<View>(R.id.cvContainer).performClick()
        // Tapping the first level-one entry shows level two and narrows the list to two products;
        // each deeper tap opens the next strip and narrows again.
        waitFor("level two") { shown(screen.findViewById(R.id.llLevelTwoCategories)) && products.adapter!!.itemCount == 2 }
        assertEquals(listOf("200A", "250A"), rows(list(screen, R.id.rvLevelTwoCategories)))
        row(list(screen, R.id.rvLevelTwoCategories), 1).findViewById<View>(R.id.cvContainer).performClick()
        waitFor("level three") { shown(screen.findViewById(R.id.llLevelThreeCategories)) && products.adapter!!.itemCount == 1 }
        assertEquals(listOf("IGBT"), rows(list(screen, R.id.rvLevelThreeCategories)))
        assertEquals(listOf("VOLTIX ARC 250 IGBT INVERTER WELDER"), names(products))
        row(list(screen, R.id.rvLevelThreeCategories), 0).findViewById<View>(R.id.cvContainer).performClick()
        waitFor("level four") { shown(screen.findViewById(R.id.llLevelFourCategories)) }
        assertEquals(listOf("Portable"), rows(list(screen, R.id.rvLevelFourCategories)))
        row(list(screen, R.id.rvLevelFourCategories), 0).findViewById<View>(R.id.cvContainer).performClick()
        waitFor("the level-four products") { products.adapter!!.itemCount == 1 }

        // Picking the other level-one entry replaces the level-two entries and hides levels three
        // and four left over from the earlier path.
        row(list(screen, R.id.rvLevelOneCategories), 1).findViewById<View>(R.id.cvContainer).performClick()
        waitFor("another level one") { products.adapter!!.itemCount == 3 }
        assertEquals(listOf("250A", "350A", "400A"), rows(list(screen, R.id.rvLevelTwoCategories)))
        assertTrue(!shown(screen.findViewById(R.id.llLevelThreeCategories)))
        assertTrue(!shown(screen.findViewById(R.id.llLevelFourCategories)))
        screen.findViewById<View>(R.id.tvFilter).performClick()
        ShadowDialog.getLatestDialog().let {
            // cbFilterFour is the band above 5000; all three products pass, and they stay in the
            // high-to-low order chosen earlier, so the sort carries over both the sub-category
            // change and the filter.
            it.findViewById<CheckBox>(R.id.cbFilterFour).isChecked = true
            it.findViewById<View>(R.id.btnApply).performClick()
        }
        assertEquals(listOf("ARCPRO MIG 350 WELDER", "VOLTIX ARC 400 THREE PHASE WELDER", "ARCPRO MIG 250 WELDER"), names(products))

        // level one grown from two entries to five: the rows no longer take half the width each
        val levelOne = list(screen, R.id.rvLevelOneCategories)
        // Feeds the level-one adapter five names through its two-argument notifyDataSetChanged;
        // the wait lets RecyclerView finish the layout this requests before child widths are read.
        screen.levelOneCategoryAdapter.notifyDataSetChanged("", arrayListOf("A", "B", "C", "D", "E"))
        waitFor("level one to lay out") { !levelOne.isLayoutRequested && !levelOne.hasPendingAdapterUpdates() }
        // distinct folds the children's widths into one list, so the assertion holds only if every
        // laid-out child has MATCH_PARENT.
        assertEquals(listOf(ViewGroup.LayoutParams.MATCH_PARENT), (0 until levelOne.childCount).map { levelOne.getChildAt(it).layoutParams.width }.distinct())
    }

    @Test
    fun priceBandsAndSortOrders() {
        logIn()
        // Prices straddle the band edges: 99.99 and 100, 500 and 500.5, 5000 and 5001. The dates
        // and popularity flags give each sort its own order.
        addProducts("GT8", "Test Prices",
            product("P-0100", 100.0, "2025-01-05"), product("P-5001", 5001.0, "2025-03-01", "Y"), product("P-0099", 99.99, "2024-12-31"),
            product("P-0500", 500.0, "2025-02-10", "Y"), product("P-0501", 500.5, "2023-07-07"), product("P-5000", 5000.0, "2025-02-11"))
        // The finally block removes GT8 even when an assertion fails, so later tests see the
        // catalogue without it.
        try {
            val screen = openCategory(CategoriesModel("Test Prices", "Test Prices", "DIST", ""), 6)
            val products = list(screen, R.id.rvProducts)
            // Each call sets all four filter boxes, checking exactly those passed, applies them,
            // then picks one sort, the reset by default; unpassed boxes end up unchecked, so no
            // filter carries over between calls.
            fun apply(vararg boxes: Int, sort: Int = R.id.rbReset): List<String> {
                screen.findViewById<View>(R.id.tvFilter).performClick()
                ShadowDialog.getLatestDialog().let { dialog ->
                    for (box in listOf(R.id.cbFilterOne, R.id.cbFilterTwo, R.id.cbFilterThree, R.id.cbFilterFour))
                        dialog.findViewById<CheckBox>(box).isChecked = box in boxes
                    dialog.findViewById<View>(R.id.btnApply).performClick()
                }
                screen.findViewById<View>(R.id.tvSortBy).performClick()
                ShadowDialog.getLatestDialog().let { dialog ->
                    dialog.findViewById<RadioButton>(sort).isChecked = true
                    dialog.findViewById<View>(R.id.btnApplySort).performClick()
                }
                return names(products)
            }

            // Band edges traced: One keeps 99.99 only, Two keeps 100 and 500, Three keeps 500.5
            // and 5000, Four keeps 5001, so 100 and 500 fall in Two and 5000 in Three.
            assertEquals(listOf("P-0099"), apply(R.id.cbFilterOne))
            assertEquals(listOf("P-0100", "P-0500"), apply(R.id.cbFilterTwo))
            assertEquals(listOf("P-0501", "P-5000"), apply(R.id.cbFilterThree))
            assertEquals(listOf("P-5001"), apply(R.id.cbFilterFour))
            // bands together come band by band
            assertEquals(listOf("P-0099", "P-5001"), apply(R.id.cbFilterFour, R.id.cbFilterOne))
            assertTrue(!shown(screen.findViewById(R.id.clNoProducts)))

            // No box checked means no price filter: all six products come back.
            assertEquals(listOf("P-0099", "P-0100", "P-0500", "P-0501", "P-5000", "P-5001"), apply(sort = R.id.rbPriceLowToHigh))
            assertEquals(listOf("P-5001", "P-5000", "P-0501", "P-0500", "P-0100", "P-0099"), apply(sort = R.id.rbPriceHighToLow))
            // Recently added sorts by CreateDate, newest first: 2025-03-01, 2025-02-11,
            // 2025-02-10, 2025-01-05, 2024-12-31, 2023-07-07.
            assertEquals(listOf("P-5001", "P-5000", "P-0500", "P-0100", "P-0099", "P-0501"), apply(sort = R.id.rbRecentlyAdded))
            // Popularity puts the two "Y" products first and keeps the price-ascending arrival
            // order inside both parts.
            assertEquals(listOf("P-0500", "P-5001", "P-0099", "P-0100", "P-0501", "P-5000"), apply(sort = R.id.rbSortByPopularity))
            // reset gives back the order the products came in
            assertEquals(listOf("P-0099", "P-0100", "P-0500", "P-0501", "P-5000", "P-5001"), apply())

            // the tabbed screen: without sub-categories all products are on one page; newest first
            val tabs = launch(ProductSubCategoryActivity::class.java, Intent().putExtra("category", CategoriesModel("Test Prices", "Test Prices", "DIST", "")))
            val pager = tabs.findViewById<ViewPager>(R.id.vpProductCategory)
            // The wait also needs the progress dialog closed, so the sort below acts on pages that
            // have loaded.
            waitFor("the page") { (pager.adapter?.count ?: 0) > 0 && !tabs.customProgressDialog.isShowing }
            tabs.findViewById<View>(R.id.tvSortBy).performClick()
            ShadowDialog.getLatestDialog().let {
                it.findViewById<RadioButton>(R.id.rbRecentlyAdded).isChecked = true
                it.findViewById<View>(R.id.btnApplySort).performClick()
            }
            // instantiateItem at position 0 gives the page fragment the pager holds there;
            // requireView throws if that page has no view yet.
            val page = pager.adapter!!.instantiateItem(pager, 0) as ProductSubCategoryFragmentPager
            // The tabbed screen's page applies the same newest-first order as the single list
            // above.
            assertEquals(listOf("P-5001", "P-5000", "P-0500", "P-0100", "P-0099", "P-0501"), names(page.requireView().findViewById(R.id.rvProducts)))
        } finally {
            removeProducts("GT8")
        }
    }

    @Test
    fun pagingAsksForTheNextPageThenTheNextItemGroup() {
        logIn()
        // Three groups in one category: 5 bars, 62 rods and 1 wire; "%02d" pads the rods to ROD-01
        // through ROD-62 so their names also sort as text.
        addProducts("GT9A", "Test Rods", *(1..5).map { product("BAR-$it", 90.0 + it) }.toTypedArray())
        addProducts("GT9", "Test Rods", *(1..62).map { product("ROD-%02d".format(it), 100.0 + it) }.toTypedArray())
        addProducts("GT9B", "Test Rods", product("WIRE-1", 50.0))
        try {
            // a first group too short to scroll leads straight on to the next group's first page
            val screen = openCategory(CategoriesModel("Test Rods", "Test Rods", "DIST", ""), 55)
            val products = list(screen, R.id.rvProducts)
            // Idling 500 ms and counting again shows no further page arrives without a scroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(55, products.adapter!!.itemCount)

            // Scrolling to the last loaded row asks for the rods' next page, bringing the count to
            // 5 + 62 = 67, past the 62 the wait needs.
            products.scrollToPosition(54)
            waitFor("the second page") { products.adapter!!.itemCount >= 62 }
            // Scrolling to the end of the finished rod group moves on to the next item group,
            // whose single product lands last.
            products.scrollToPosition(products.adapter!!.itemCount - 1)
            waitFor("the next item group") { names(products).lastOrNull() == "WIRE-1" }
            // The full list is 68 names in group order, each once.
            assertEquals((1..5).map { "BAR-$it" } + (1..62).map { "ROD-%02d".format(it) } + "WIRE-1", names(products))

            // a search that only the last group answers lists just its hits
            products.scrollToPosition(0)
            // After scrolling back, a search that only GT9B matches lists that single product, not
            // pages from the other groups.
            openSearch(screen).setText("wire")
            waitFor("the search") { names(products) == listOf("WIRE-1") }
        } finally {
            removeProducts("GT9A")
            removeProducts("GT9")
            removeProducts("GT9B")
        }
    }

    @Test
    fun aCategoryWithNoItemsClosesItsProgress() {
        logIn()
        val hoses = CategoriesModel("Garden Hoses", "Garden Hoses", "DIST", "")
        val screen = launch(ProductSubCategoryNewActivity::class.java, Intent().putExtra("category", hoses))
        // The error toast marks that the item-group answer came back; the menu being set shows the
        // screen finished building.
        waitFor("the item groups' answer") { toast() == "Something went wrong" && screen.menu != null }
        assertTrue(!screen.customProgressDialog.isShowing)
        // A category with nothing loaded still reaches the empty state when searched.
        openSearch(screen).setText("hose")
        assertTrue(shown(screen.findViewById(R.id.clNoProducts)))

        // the tabbed screen: its progress closes, and sort and filter find no pages to re-apply
        val tabs = launch(ProductSubCategoryActivity::class.java, Intent().putExtra("category", hoses))
        waitFor("the product load") { !tabs.customProgressDialog.isShowing }
        // Sort and then filter are applied while the pager has no pages; neither leaves the
        // progress dialog showing.
        tabs.findViewById<View>(R.id.tvSortBy).performClick()
        ShadowDialog.getLatestDialog().let {
            it.findViewById<RadioButton>(R.id.rbPriceLowToHigh).isChecked = true
            it.findViewById<View>(R.id.btnApplySort).performClick()
        }
        tabs.findViewById<View>(R.id.tvFilter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnApply).performClick()
        assertTrue(!tabs.customProgressDialog.isShowing)
    }

    @Test
    fun subCategoryPagersShowTheTappedTabsProducts() {
        logIn()
        val tabs = launch(ProductSubCategoryActivity::class.java, Intent().putExtra("category", welding))
        val pager = tabs.findViewById<ViewPager>(R.id.vpProductCategory)
        val strip = tabs.findViewById<TabLayout>(R.id.tlProductCategory)
        waitFor("the tabs") { (pager.adapter?.count ?: 0) > 0 }
        // first-level then second-level sub-categories; the first tab stays hidden until a tab is tapped
        assertEquals(listOf("Single Phase", "Three Phase", "200A", "250A", "350A", "400A"), (0 until strip.tabCount).map { strip.getTabAt(it)!!.text })
        strip.getTabAt(3)!!.select()
        // Idling 300 ms lets the pager settle on the selected page before currentItem is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("250A", strip.getTabAt(strip.selectedTabPosition)!!.text)
        val page = pager.adapter!!.instantiateItem(pager, pager.currentItem) as ProductSubCategoryFragmentPager
        assertEquals(listOf("VOLTIX ARC 250 IGBT INVERTER WELDER"), names(page.requireView().findViewById(R.id.rvProducts)))
        // Adding from inside a page updates the hosting activity's menu badge.
        row(page.requireView().findViewById(R.id.rvProducts), 0).findViewById<View>(R.id.ivPlus).performClick()
        assertEquals("EL-WM-250", prefs.cartItemList.single().itemCode)
        assertEquals("1", badge(tabs.menu!!.findItem(R.id.action_cart).icon))

        val updated = launch(ProductSubCategoryUpdatedActivity::class.java, Intent().putExtra("category", welding))
        val pager2 = updated.findViewById<ViewPager>(R.id.vpProductCategory)
        val strip2 = updated.findViewById<TabLayout>(R.id.tlProductCategory)
        waitFor("the tabs") { (pager2.adapter?.count ?: 0) > 0 }
        // The updated screen begins with a tab for the category itself, ahead of its level-one
        // entries.
        assertEquals(listOf("Welding Machines", "Single Phase", "Three Phase"), (0 until strip2.tabCount).map { strip2.getTabAt(it)!!.text })
        strip2.getTabAt(2)!!.select()
        // The lateinit value is set inside the wait; each poll re-reads the fragment at the
        // current item, since the tabs are rebuilt after the tap.
        lateinit var threePhase: ProductSubCategoryUpdatedFragmentPager
        waitFor("the tapped tab's products") {
            threePhase = pager2.adapter!!.instantiateItem(pager2, pager2.currentItem) as ProductSubCategoryUpdatedFragmentPager
            // The wait ends only once the current page is the "Three Phase" sub-category and its
            // list holds three products.
            threePhase.subCategory.subCategory == "Three Phase" && threePhase.view?.findViewById<RecyclerView>(R.id.rvProducts)?.adapter?.itemCount == 3
        }
        // After the tap the category's own tab is gone, leaving the two level-one tabs.
        assertEquals(listOf("Single Phase", "Three Phase"), (0 until strip2.tabCount).map { strip2.getTabAt(it)!!.text })
        val view = threePhase.requireView()
        assertEquals(listOf("250A", "350A", "400A"), rows(view.findViewById(R.id.rvLevelTwoCategories)))
        // The third level-two entry narrows the page's list to a single product.
        row(view.findViewById(R.id.rvLevelTwoCategories), 2).findViewById<View>(R.id.cvContainer).performClick()
        waitFor("the level-two products") { view.findViewById<RecyclerView>(R.id.rvProducts).adapter!!.itemCount == 1 }
        assertEquals(listOf("VOLTIX ARC 400 THREE PHASE WELDER"), names(view.findViewById(R.id.rvProducts)))
        row(view.findViewById(R.id.rvProducts), 0).findViewById<View>(R.id.ivPlus).performClick()
        // The cart keeps both products in the order they were added.
        assertEquals(listOf("EL-WM-250", "EL-WM-400"), prefs.cartItemList.map { it.itemCode })
        assertEquals("2", badge(updated.menu!!.findItem(R.id.action_cart).icon))

        // both pagers come back after a rotation
        for (type in listOf(ProductSubCategoryActivity::class.java, ProductSubCategoryUpdatedActivity::class.java)) {
            // setup() runs the activity through create, start, resume and visible; recreate() then
            // destroys and rebuilds it as a configuration change does, and the pager must fill
            // again from the same intent.
            val screen = Robolectric.buildActivity(type, Intent(app, type).putExtra("category", welding)).setup()
            waitFor("the pages") { (screen.get().findViewById<ViewPager>(R.id.vpProductCategory).adapter?.count ?: 0) > 0 }
            screen.recreate()
            waitFor("the pages again") { (screen.get().findViewById<ViewPager>(R.id.vpProductCategory).adapter?.count ?: 0) > 0 }
        }

        // a category with no item groups: the page's loader ends with the answer
        val none = launch(ProductSubCategoryUpdatedActivity::class.java, Intent().putExtra("category", CategoriesModel("Garden Tools", "Garden Tools", "DIST", "")))
        // The error toast marks the item-group answer; by then the page's progress dialog must
        // already be closed.
        waitFor("the item groups' answer") { toast() == "Something went wrong" }
        assertTrue(!none.customProgressDialog.isShowing)
    }

    @Test
    fun searchFindsProductsFromThreeLetters() {
        logIn()
        val home = launch(HomeActivity::class.java)
        // Waits until home has inflated the search field before tapping it.
        waitFor("home") { home.findViewById<View>(R.id.etSearch) != null }
        home.findViewById<View>(R.id.etSearch).performClick()
        // The tap only starts ProductSearchActivity; launching it with that intent reproduces what
        // home sends.
        val search = launch(ProductSearchActivity::class.java, nextStarted(home))
        val results = list(search, R.id.rvProducts)

        type(search, R.id.etSearchProducts, "vo")
        // After two letters and 500 ms of idling the results list still has no adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(results.adapter)
        type(search, R.id.etSearchProducts, "volt")
        // Four letters bring seven matches, all in one list.
        waitFor("the results") { (results.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER", "VOLTIX ARC 250 IGBT INVERTER WELDER", "VOLTIX ARC 400 THREE PHASE WELDER",
            "VOLTIX E6013 RUTILE ELECTRODE 2.5MM", "VOLTIX E6013 RUTILE ELECTRODE 3.15MM", "VOLTIX E7018 LOW HYDROGEN ELECTRODE 3.15MM",
            "VOLTIX E7018 LOW HYDROGEN ELECTRODE 4MM"), names(results))
        assertTrue(!shown(search.findViewById(R.id.clNoRecords)))
        row(results, 2).findViewById<View>(R.id.cvContainer).performClick()
        // Row 2 is the third match; its tap starts details with EL-WM-400 in the "product" extra.
        assertEquals("EL-WM-400", nextStarted(search).getParcelableExtra<Products>("product")!!.itemCode)

        type(search, R.id.etSearchProducts, "voltage")
        // "voltage" matches nothing: the adapter empties and clNoRecords shows.
        waitFor("no results") { results.adapter!!.itemCount == 0 }
        assertTrue(shown(search.findViewById(R.id.clNoRecords)))

        // an earlier search answered after a later one leaves the later one's results
        val requests = mutableListOf<Runnable>()
        // Replaces the new-thread scheduler with an executor that only queues tasks, so work the
        // screen schedules there for the next two searches is held in requests instead of running.
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.from { requests.add(it) } }
        try {
            type(search, R.id.etSearchProducts, "volt")
            type(search, R.id.etSearchProducts, "voltix arc")
        } finally {
            // Passing null restores the default scheduler, and finally does so even if typing
            // throws.
            RxJavaPlugins.setNewThreadSchedulerHandler(null)
        }
        // Runs the queued tasks last first, each on its own thread and joined before the next, so
        // the later search's answer arrives before the earlier one's.
        requests.reversed().forEach { Thread(it).apply { start(); join() } }
        waitFor("the answers") { names(results).isNotEmpty() }
        // Extra idling lets the earlier search's late answer reach the main thread; the list must
        // still show the three matches of "voltix arc", not the seven of "volt".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER", "VOLTIX ARC 250 IGBT INVERTER WELDER", "VOLTIX ARC 400 THREE PHASE WELDER"), names(results))
    }

    @Test
    fun detailsShowPricesGstDescriptionAndOffers() {
        logIn()
        val details = openDetails("EL-WM-200", 1)
        assertEquals("VOLTIX ARC 200 IGBT INVERTER WELDER", text(details, R.id.tvProductName))
        assertEquals("Item Code: EL-WM-200", text(details, R.id.tvItemCode))
        // The base and offer prices use four decimals; the summary rows below use two.
        assertEquals("₹14,500.0000", text(details, R.id.tvProductPrice))
        assertEquals("10 %\nOFF", text(details, R.id.tvOffer))
        // 14,500 less 10% gives 13,050.
        assertEquals("₹13,050.0000", text(details, R.id.tvOfferPrice))
        assertEquals("GST 18%", text(details, R.id.tvGst))
        assertTrue(shown(details.findViewById(R.id.trGst)) && shown(details.findViewById(R.id.trTotal)))
        // Quantity 1: subtotal 13,050, GST at 18% 2,349, total 15,399.
        assertEquals(listOf("₹13,050.00", "₹2,349.00", "₹15,399.00"), listOf(text(details, R.id.tvSubTotal), text(details, R.id.tvGstPrice), text(details, R.id.tvTotalPrice)))
        type(details, R.id.etQuantity, "2")
        // Quantity 2 doubles each figure: 26,100, 4,698 and 30,798.
        assertEquals(listOf("₹26,100.00", "₹4,698.00", "₹30,798.00"), listOf(text(details, R.id.tvSubTotal), text(details, R.id.tvGstPrice), text(details, R.id.tvTotalPrice)))
        // The description HTML is read from the WebView's shadow; endsWith lets the screen put its
        // own markup ahead of the product's text.
        assertTrue(shadowOf(details.findViewById<WebView>(R.id.wvDescription)).lastLoadDataWithBaseURL.data.endsWith(
            "<p><b>ARC 200</b> IGBT inverter welder, 230 V, 20-200 A, electrodes up to 4 mm.</p>"))

        // the offer of its item group, and its slab list
        val offers = list(details, R.id.recycle_offers)
        assertEquals(listOf("Welder volume discount|Save more on inverter welders when you buy 5 or more.|View Details"), rows(offers))
        // tv_offerSize opens the slab dialog for that offer.
        row(offers, 0).findViewById<View>(R.id.tv_offerSize).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Welder volume discount", dialog.findViewById<TextView>(R.id.tv_offertitle).text)
        assertEquals("Discount per unit", dialog.findViewById<TextView>(R.id.tv_offerRemark).text)
        val slabs = dialog.findViewById<RecyclerView>(R.id.recycle_offer)
        // Three rows: row 0 is a header, rows 1 and 2 are the slabs.
        assertEquals(3, slabs.adapter!!.itemCount)
        assertEquals(listOf("5.00 to 9.00", "10"), (1..2).map { rowText(slabs, it, R.id.tv_offer) })
        assertEquals(listOf("₹500.0000", "₹1,200.0000"), (1..2).map { rowText(slabs, it, R.id.tv_slapname) })

        // an item sold by packet: the quantity counts packets of 5 kg at the per-kg discount
        val packets = openDetails("EL-E6013-25", 1)
        assertEquals("Packet", text(packets, R.id.tvQuantityName))
        // Two packets of 5 kg show 10.000 Kg; subtotal 3,000, GST at 18% 540, total 3,540.
        type(packets, R.id.etQuantity, "2")
        assertEquals("10.000 Kg", text(packets, R.id.tvAltQuantity))
        assertEquals(listOf("₹3,000.00", "₹540.00", "₹3,540.00"), listOf(text(packets, R.id.tvSubTotal), text(packets, R.id.tvGstPrice), text(packets, R.id.tvTotalPrice)))
        assertEquals(listOf("Electrode slab offer"), rows(list(packets, R.id.recycle_offers)).map { it.substringBefore("|") })
        // its slabs in percent: a recycled header row shows a slab as a fresh row does
        row(list(packets, R.id.recycle_offers), 0).findViewById<View>(R.id.tv_offerSize).performClick()
        val percent = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycle_offer)
        @Suppress("UNCHECKED_CAST") val slabAdapter = percent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds header position 0 and then slab position 1 into one holder; the texts, text
        // colours and weight must then match a fresh row 1, so header styling must not stay on a
        // reused holder.
        val recycled = slabAdapter.createViewHolder(percent, 0).also { slabAdapter.bindViewHolder(it, 0); slabAdapter.bindViewHolder(it, 1) }.itemView
        val fresh = row(percent, 1)
        assertEquals(texts(fresh), texts(recycled))
        for (id in listOf(R.id.tv_offer, R.id.tv_slapname, R.id.tv_uomoffer)) {
            assertEquals(fresh.findViewById<TextView>(id).currentTextColor, recycled.findViewById<TextView>(id).currentTextColor)
            assertTrue(recycled.findViewById<TextView>(id).typeface?.isBold != true)
        }

        // price on request: no prices, GST or totals
        val onRequest = openDetails("EL-MIG-250")
        for (id in listOf(R.id.trBasePrice, R.id.trGst, R.id.trSubTotal, R.id.trTotal, R.id.trOffer))
            // getResourceEntryName becomes the failure message, naming which row stayed visible.
            assertTrue(onRequest.resources.getResourceEntryName(id), !shown(onRequest.findViewById(id)))
        assertTrue(!shown(onRequest.findViewById(R.id.recycle_offers)))
    }

    @Test
    fun addToCartFromAListAndFromDetails() {
        logIn()
        // a list's "+": the badge follows; a chain-link item gets 1 x 1
        val screen = openCategory(CategoriesModel("Chains & Fencing", "Chains & Fencing", "DIST", ""), 4)
        waitFor("the menu") { screen.menu != null }
        row(list(screen, R.id.rvProducts), 0).findViewById<View>(R.id.ivPlus).performClick()
        assertEquals("Product added into cart!", toast())
        assertEquals("1", badge(screen.menu!!.findItem(R.id.action_cart).icon))
        // A list's plus adds the chain-link item with quantity, length and height all at 1.0.
        prefs.cartItemList.single().let { assertEquals(listOf("DS-CL-GI10", 1.0, 1.0, 1.0), listOf(it.itemCode, it.quantity, it.chnLength, it.chnHeight)) }

        // details: a quantity
        val details = openDetails("DS-PU-001", 1)
        assertEquals("1", badge(details.menu!!.findItem(R.id.action_cart).icon))
        for (bad in listOf("0", "")) {
            // Both "0" and an empty field are refused with the same toast, and the cart keeps its
            // one item.
            type(details, R.id.etQuantity, bad)
            details.findViewById<View>(R.id.btnAddToCart).performClick()
            assertEquals("Enter quantity to proceed", toast())
        }
        assertEquals(1, prefs.cartItemList.size)
        type(details, R.id.etQuantity, "3")
        details.findViewById<View>(R.id.btnAddToCart).performClick()
        assertEquals("Product added into cart!", toast())
        // The badge counts distinct cart items: two once the second product is in.
        assertEquals("2", badge(details.menu!!.findItem(R.id.action_cart).icon))
        // A delta of 0.0 requires exactly 3.0.
        assertEquals(3.0, prefs.cartItemList.first { it.itemCode == "DS-PU-001" }.quantity!!, 0.0)

        // details of a chain-link item: length x height, starting from the cart's 1 x 1
        val chain = openDetails("DS-CL-GI10")
        // The chain item already in the cart shows length and height rows instead of quantity,
        // filled from the cart's 1 x 1.
        assertTrue(!shown(chain.findViewById(R.id.trQuantity)) && shown(chain.findViewById(R.id.trLength)) && shown(chain.findViewById(R.id.trHeight)))
        assertEquals(listOf("1.000", "1.000"), listOf(text(chain, R.id.etLength), text(chain, R.id.etHeight)))
        type(chain, R.id.etLength, "5")
        type(chain, R.id.etHeight, "6")
        // Area is length times height: 5 × 6 = 30.000 Sq.Ft.
        assertEquals("30.000 Sq.Ft", text(chain, R.id.tvAltQuantity))
        assertEquals("₹1,345.20", text(chain, R.id.tvTotalPrice))
        type(chain, R.id.etLength, "")
        chain.findViewById<View>(R.id.btnAddToCart).performClick()
        assertEquals("Enter length to proceed", toast())
        // with no length, the height field and its buttons count it as 0
        type(chain, R.id.etHeight, "8")
        chain.findViewById<View>(R.id.ivHeightPlus).performClick()
        // With the length empty, height 8 plus one gives 9.000 and the area 0 × 9 = 0.
        assertEquals(listOf("9.000", "0.000 Sq.Ft"), listOf(text(chain, R.id.etHeight), text(chain, R.id.tvAltQuantity)))
        type(chain, R.id.etLength, "5")
        type(chain, R.id.etHeight, "")
        chain.findViewById<View>(R.id.btnAddToCart).performClick()
        assertEquals("Enter height to proceed", toast())
        type(chain, R.id.etHeight, "6")
        chain.findViewById<View>(R.id.btnAddToCart).performClick()
        assertEquals("Product added into cart!", toast())
        // Adding the chain item again updates its existing entry, so the cart still holds two
        // items and the badge stays at 2.
        assertEquals("2", badge(chain.menu!!.findItem(R.id.action_cart).icon))
        // The entry's quantity is the area, 5 × 6 = 30, stored with length 5 and height 6.
        prefs.cartItemList.first { it.itemCode == "DS-CL-GI10" }.let { assertEquals(listOf(30.0, 5.0, 6.0), listOf(it.quantity, it.chnLength, it.chnHeight)) }
    }

    @Test
    fun screensOpenWithTheExtrasTheirCallersGive() {
        logIn()
        // deep links into Home (a push's extras)
        val push = Intent().putExtra("docentry", "").putExtra("dbid", "DIST").putExtra("templatename", "PROMOTION").putExtra("message", "New")
            .putExtra("refid", "N2")
        // With an empty itemCode and a CategoryId, home starts the products screen with a model
        // built from that id, "DIST" and an empty last value.
        var home = launch(HomeActivity::class.java, Intent(push).putExtra("itemCode", "").putExtra("CategoryId", "Wood Finishes"))
        var next = started(ProductSubCategoryNewActivity::class.java)
        assertEquals(CategoriesModel("Wood Finishes", "Wood Finishes", "DIST", ""), next.getSerializableExtra("category"))
        val finishes = launch(ProductSubCategoryNewActivity::class.java, next)
        waitFor("the category's products") { list(finishes, R.id.rvProducts).adapter?.itemCount == 5 }
        // With an itemCode, home starts details with the code and dbid as plain strings, not a
        // Products extra.
        home = launch(HomeActivity::class.java, Intent(push).putExtra("itemCode", "DS-PU-001").putExtra("CategoryId", ""))
        next = started(ProductDetailsActivity::class.java)
        assertEquals(listOf("DS-PU-001", "DIST"), listOf(next.getStringExtra("itemCode"), next.getStringExtra("dbid")))
        val fromOrder = launch(ProductDetailsActivity::class.java, next)
        // Waits for the name the details screen fetched by code, since its intent carried no
        // product.
        waitFor("the fetched product") { text(fromOrder, R.id.tvProductName) == "INDICUS WOODFINA 1K PU 1 LTR" }
        assertEquals("₹780.0000", text(fromOrder, R.id.tvProductPrice))
        // With neither an itemCode nor a CategoryId, home starts NotificationsActivity and passes
        // the push's refid on.
        home = launch(HomeActivity::class.java, push)
        assertEquals("N2", started(NotificationsActivity::class.java).getStringExtra("refid"))

        // the home banner without a target
        val fromBanner = launch(ProductDetailsActivity::class.java, Intent().putExtra("product11", listed("DS-PU-004") as android.os.Parcelable))
        waitFor("the product") { text(fromBanner, R.id.tvProductName) == "INDICUS WOODFINA 1K PU 4 LTR" && shown(fromBanner.findViewById(R.id.recycle_offers)) }

        // The "from" extra selects which list the screen loads and the toolbar title it shows.
        val deals = launch(HomeCategorizedActivity::class.java, Intent().putExtra("from", "great_deals"))
        waitFor("the deals") { list(deals, R.id.rvProducts).adapter != null }
        assertEquals("Great Deals", deals.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER", "VOLTIX ARC 400 THREE PHASE WELDER", "VOLTIX E6013 RUTILE ELECTRODE 2.5MM",
            "VOLTIX E7018 LOW HYDROGEN ELECTRODE 3.15MM", "INDICUS WOODFINA 1K PU 1 LTR"), names(list(deals, R.id.rvProducts)))
        val frequent = launch(HomeCategorizedActivity::class.java, Intent().putExtra("from", "new_arrival"))
        waitFor("the frequently ordered") { (list(frequent, R.id.rvProducts).adapter?.itemCount ?: 0) == 8 }

        val categories = launch(CategoryActivity::class.java, Intent().putExtra("brand_id", "B03"))
        waitFor("the categories") { list(categories, R.id.rvCategories).adapter != null }
        // Brand B03 lists its two categories.
        assertEquals(listOf("Wood Finishes", "Painter's Tools"), rows(list(categories, R.id.rvCategories)))
        // a category with a quote in its name
        openCategory(CategoriesModel("Painter's Tools", "Painter's Tools", "DIST", ""), 3)

        val search = launch(ProductSearchActivity::class.java)
        // With no extras and no search yet, the empty state stays hidden.
        assertTrue(!shown(search.findViewById(R.id.clNoRecords)))
    }
}

/** Reading and tapping what the catalogue screens show. */
object CatalogueViews {

    /** Row [i] of a list, built and bound as the list builds it. */
    @Suppress("UNCHECKED_CAST")
    fun row(list: RecyclerView, i: Int): View {
        // The unchecked cast lets create and bind be called with the base ViewHolder type.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder uses the position's own view type, so headers and other row kinds inflate
        // their own layouts; it is never attached to the list, so each call makes a new view and
        // any position works.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        return holder.itemView
    }

    /** The texts a view shows, joined with "|". */
    fun texts(view: View): String = when {
        // A hidden view ends the recursion, so nothing inside it is read, whatever its children's
        // flags say.
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString()
        // Children are read in index order and empty results are dropped before joining, so "|"
        // only separates shown texts; a hidden price leaves no empty field between the name and
        // the unit.
        view is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("|")
        else -> ""
    }

    /** What the rows of a list show. */
    fun rows(list: RecyclerView): List<String> = (0 until (list.adapter?.itemCount ?: 0)).map { texts(row(list, it)) }

    /** The text of view [id] in row [i]. */
    fun rowText(list: RecyclerView, i: Int, id: Int): String = row(list, i).findViewById<TextView>(id).text.toString()

    /** Lets the screens' 500 ms double-tap guard pass. */
    fun pastTapGuard() {
        // Advances the main looper's clock by 600 ms, running every task posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** The count a menu icon's badge shows. */
    fun badge(icon: android.graphics.drawable.Drawable): String {
        // The icon must be a LayerDrawable with an ic_follower_count layer; any other drawable
        // throws ClassCastException here.
        val drawable = (icon as android.graphics.drawable.LayerDrawable).findDrawableByLayerId(R.id.ic_follower_count)
        // The field is private, so it is read by reflection after setting isAccessible; the cast
        // expects it to hold a String.
        return com.calneno.utils.NotificationCountDrawable::class.java.getDeclaredField("count").let { it.isAccessible = true; it.get(drawable) as String }
    }
}
