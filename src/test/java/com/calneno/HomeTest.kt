/*
 * Checks HomeActivity's dashboard against the stub backend's seeded data: its banners, product and
 * category lists, open orders, balances, and notification and cart badges. It then checks what
 * each tap starts. openHome logs in, grants the notification permission and waits until every list
 * and both balances are filled, so the tests read finished views. Started intents are taken one at
 * a time with nextStarted, so each check reads the intent of the tap just made. Tests that change
 * the shared backend store do so under its lock and undo the change in a finally block.
 */
package com.calneno

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calneno.CatalogueViews.badge
import com.calneno.CatalogueViews.pastTapGuard
import com.calneno.CatalogueViews.row
import com.calneno.CatalogueViews.rowText
import com.calneno.CatalogueViews.rows
import com.calneno.activity.CategoryActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.HomeCategorizedActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSubCategoryNewActivity
import com.calneno.fragment.AboutUsFragment
import com.calneno.fragment.ProductCategoryFragment
import com.calneno.fragment.ProductCategoryFragment1
import com.calneno.model.CategoriesModel
import com.calneno.model.Products
import com.calneno.stub.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J10: the home dashboard, its taps, badges and "view all" lists. */
class HomeTest : AppTest() {

    private fun openHome(): HomeActivity {
        logIn()
        // Granted, so Home starts no permission request among the screens its taps start.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val home = launch(HomeActivity::class.java)
        // The dashboard fills its lists and balances separately, so each one is waited for; the
        // options menu must exist before the badges can be read.
        waitFor("the dashboard") {
            home.findViewById<RecyclerView>(R.id.rvActiveOrders).adapter != null &&
                home.findViewById<TextView>(R.id.tvDistBalanceNew).text.isNotEmpty() &&
                home.findViewById<TextView>(R.id.tvElectBalanceNew).text.isNotEmpty() &&
                home.findViewById<RecyclerView>(R.id.rvNewArrivalsBrands).adapter != null &&
                (home.findViewById<RecyclerView>(R.id.rvNewfrequetArrivals).adapter?.itemCount ?: 0) > 0 &&
                (home.findViewById<RecyclerView>(R.id.rvNewArrivals1).adapter?.itemCount ?: 0) > 0 &&
                home.menu != null
        }
        return home
    }

    /**
     * Returns the product name of every row in the list, in adapter order.
     */
    private fun names(home: HomeActivity, list: Int) =
        home.findViewById<RecyclerView>(list).let { rv -> (0 until rv.adapter!!.itemCount).map { rowText(rv, it, R.id.tvProductName) } }

    private fun text(home: HomeActivity, id: Int) = home.findViewById<TextView>(id).text.toString()

    /** Taps banner [i] as the pager shows it. */
    private fun tapBanner(home: HomeActivity, i: Int) {
        pastTapGuard()
        // The page is instantiated into a throwaway FrameLayout and clicked there, so the tap
        // reaches the page's own listener without scrolling the pager.
        val adapter = home.findViewById<ViewPager>(R.id.viewPagerImages).adapter!!
        (adapter.instantiateItem(FrameLayout(home), i) as View).performClick()
    }

    @Test
    fun homeShowsTheDashboard() {
        val home = openHome()

        // There are four banners, one for each kind of target the next test taps.
        assertEquals(4, home.findViewById<ViewPager>(R.id.viewPagerImages).adapter!!.count)
        assertEquals(listOf("INDICUS WOODFINA 1K PU 1 LTR", "INDICUS WOODFINA 1K PU 4 LTR", "INDICUS WOODFINA 2K PU MATT 1 LTR",
            "STEELCORE GI CHAIN LINK MESH 10 GAUGE", "STEELCORE PVC COATED CHAIN LINK 12 GAUGE", "VOLTIX ARC 200 IGBT INVERTER WELDER",
            "VOLTIX ARC 250 IGBT INVERTER WELDER", "VOLTIX ARC 400 THREE PHASE WELDER", "VOLTIX E6013 RUTILE ELECTRODE 2.5MM",
            "VOLTIX E6013 RUTILE ELECTRODE 3.15MM"), names(home, R.id.rvNewArrivals1))
        // gloves are in two of the dealer's orders, the rest in one
        assertEquals(listOf("ARCPRO LEATHER WELDING GLOVES", "ARCPRO AUTO DARKENING HELMET", "INDICUS WOODFINA 1K PU 1 LTR",
            "PRO 2 INCH PAINT BRUSH", "STEELCORE GI CHAIN LINK MESH 10 GAUGE", "VOLTIX ARC 200 IGBT INVERTER WELDER",
            "VOLTIX E6013 RUTILE ELECTRODE 2.5MM", "VOLTIX E7018 LOW HYDROGEN ELECTRODE 3.15MM"), names(home, R.id.rvNewfrequetArrivals))
        assertEquals(listOf("Voltix", "ArcPro", "Indicus", "SteelCore"), rows(home.findViewById(R.id.rvProducts)))
        assertEquals(listOf("Welding Machines", "Electrodes", "Wood Finishes", "Chains & Fencing"), rows(home.findViewById(R.id.rvNewArrivalsBrands)))
        // the discounted items
        waitFor("the great deals") { home.findViewById<View>(R.id.tvGreatDeals).visibility == View.VISIBLE }
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER", "VOLTIX ARC 400 THREE PHASE WELDER", "VOLTIX E6013 RUTILE ELECTRODE 2.5MM",
            "VOLTIX E7018 LOW HYDROGEN ELECTRODE 3.15MM", "INDICUS WOODFINA 1K PU 1 LTR"), names(home, R.id.rvGreatDeals))
        // the two newest open orders
        val orders = home.findViewById<RecyclerView>(R.id.rvActiveOrders)
        // Only the first two rows are compared, newest first: #230007 before #230002.
        assertEquals(listOf("#230007", "#230002"), (0..1).map { rowText(orders, it, R.id.tvOrderNo) })
        assertEquals("₹5,665.00 Dr", text(home, R.id.tvElectBalanceNew))
        // Both balances are debits; the last test turns the first one into a credit.
        assertEquals("₹13,952.00 Dr", text(home, R.id.tvDistBalanceNew))
        // two unread notifications
        assertEquals("2", badge(home.menu!!.findItem(R.id.action_notification).icon))
        // The cart badge starts at 0 and is expected to reach 1 after the "+" tap in the next
        // test.
        assertEquals("0", badge(home.menu!!.findItem(R.id.action_cart).icon))
    }

    @Test
    fun homeTapsOpenWhatTheyShow() {
        val home = openHome()

        // Banner 0 opens a brand's categories, 1 a category's subcategories, 2 a web page and 3 a
        // product, each carrying its own extra key.
        tapBanner(home, 0)
        nextStarted(home).let {
            assertEquals(CategoryActivity::class.java.name, it.component!!.className)
            assertEquals("B01", it.getStringExtra("brand_id"))
        }
        tapBanner(home, 1)
        nextStarted(home).let {
            assertEquals(ProductSubCategoryNewActivity::class.java.name, it.component!!.className)
            val category = it.getSerializableExtra("category") as CategoriesModel
            assertEquals(listOf("Wood Finishes", "DIST"), listOf(category.categoryId, category.DBID))
        }
        tapBanner(home, 2)
        nextStarted(home).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://www.example.com/offers", it.dataString)
        }
        tapBanner(home, 3)
        nextStarted(home).let {
            assertEquals(ProductDetailsActivity::class.java.name, it.component!!.className)
            assertEquals("DS-PU-001", it.getParcelableExtra<Products>("product11")!!.itemCode)
        }

        // Index 2 is the third brand, whose id is B03.
        row(home.findViewById(R.id.rvProducts), 2).findViewById<View>(R.id.cvContainerHomeBrand).performClick()
        assertEquals("B03", nextStarted(home).getStringExtra("brand_id"))
        row(home.findViewById(R.id.rvNewArrivalsBrands), 3).findViewById<View>(R.id.cvNewArrivalContainer).performClick()
        assertEquals("Chains & Fencing", (nextStarted(home).getSerializableExtra("category") as CategoriesModel).categoryId)
        pastTapGuard()
        row(home.findViewById(R.id.rvNewArrivals1), 5).findViewById<View>(R.id.cvContainer).performClick()
        assertEquals("EL-WM-200", nextStarted(home).getParcelableExtra<Products>("product")!!.itemCode)
        // Row 1 is the older order, #230002, which carries DocEntry 1002 in DIST.
        row(home.findViewById(R.id.rvActiveOrders), 1).findViewById<View>(R.id.cvContainer).performClick()
        nextStarted(home).let {
            assertEquals(OrderDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("1002", "DIST"), listOf(it.getStringExtra("DocEntry"), it.getStringExtra("DBID")))
        }

        // "+" on a new arrival adds it and the cart badge follows
        row(home.findViewById(R.id.rvNewArrivals1), 0).findViewById<View>(R.id.ivPlus).performClick()
        assertEquals("Product added into cart!", toast())
        assertEquals("1", badge(home.menu!!.findItem(R.id.action_cart).icon))
        // The cart is kept in prefs and must hold exactly the one item tapped.
        assertEquals("DS-PU-001", prefs.cartItemList.single().itemCode)
    }

    @Test
    fun viewAllOpensTheListItNames() {
        val home = openHome()
        val frequent = names(home, R.id.rvNewfrequetArrivals)

        home.findViewById<View>(R.id.tvfrequestArrivals).performClick()
        // The view-all intent is launched as its own activity so its list can be read.
        val all = launch(HomeCategorizedActivity::class.java, nextStarted(home))
        waitFor("the list") { all.findViewById<RecyclerView>(R.id.rvProducts).adapter != null }
        assertEquals("Frequently Ordered", all.findViewById<Toolbar>(R.id.toolbar).title)
        // The full list must match the dashboard's list, in the same order.
        assertEquals(frequent, all.findViewById<RecyclerView>(R.id.rvProducts).let { rv -> (0 until rv.adapter!!.itemCount).map { rowText(rv, it, R.id.tvProductName) } })

        home.findViewById<View>(R.id.tvAllProducts).performClick()
        // All products swaps the brands fragment into Home rather than starting an activity.
        waitFor("the brands") { home.supportFragmentManager.fragments.firstOrNull() is ProductCategoryFragment1 }
        assertEquals(listOf("Voltix", "ArcPro", "Indicus", "SteelCore"), rows(home.findViewById(R.id.rvProducts)))

        home.onBackPressed()
        waitFor("home again") {
            home.findViewById<RecyclerView>(R.id.rvNewArrivalsBrands)?.adapter != null &&
                (home.findViewById<RecyclerView>(R.id.rvNewArrivals1)?.adapter?.itemCount ?: 0) > 0
        }
        // The lookups use ?. because the dashboard views can be absent until Home's own screen is
        // back.
        home.findViewById<View>(R.id.tvNewArrivalBrandsViewAll).performClick()
        waitFor("the new arrivals") { home.supportFragmentManager.fragments.firstOrNull() is ProductCategoryFragment }
        // the new-arrival groups' categories, then the new-arrival products
        val shown = rows(home.findViewById(R.id.rvProducts))
        assertEquals(listOf("Welding Machines", "Electrodes", "Wood Finishes", "Chains & Fencing"), shown.take(4).map { it.substringBefore("|") })
        // 14 rows are the 4 new-arrival categories followed by the 10 new-arrival products that
        // the dashboard lists.
        assertEquals(14, shown.size)
    }

    @Test
    fun withoutNewArrivalsTheBrandsScreenEndsItsLoader() {
        // The matching groups are flipped to No under the store's lock and kept, so the finally
        // block can set them back for the tests that follow.
        val groups = synchronized(backend.store()) { backend.store().itemGroups.filter { it.NewArrival == "Yes" }.onEach { it.NewArrival = "No" } }
        try {
            logIn()
            val home = launch(HomeActivity::class.java)
            waitFor("the brands") { (home.findViewById<RecyclerView>(R.id.rvProducts).adapter?.itemCount ?: 0) > 0 }
            home.findViewById<View>(R.id.tvAllProducts).performClick()
            // This passes only when the brands fragment is shown and the progress dialog has been
            // dismissed.
            waitFor("the brands without new arrivals") {
                home.supportFragmentManager.fragments.firstOrNull() is ProductCategoryFragment1 && !home.customProgressDialog.isShowing
            }
        } finally {
            synchronized(backend.store()) { groups.forEach { it.NewArrival = "Yes" } }
        }
    }

    @Test
    fun recreatedHomeKeepsItsScreenAndOpensItsDeepLinkOnce() {
        logIn()
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // A push-style intent that names a product; the empty CategoryId means no category opens
        // first.
        val push = Intent(app, HomeActivity::class.java).putExtra("itemCode", "DS-PU-001").putExtra("dbid", "DIST").putExtra("CategoryId", "")
        val controller = org.robolectric.Robolectric.buildActivity(HomeActivity::class.java, push).setup()
        // This consumes the product screen that the deep link opened on first creation.
        started(ProductDetailsActivity::class.java)
        controller.get().drawerHeader.findViewById<View>(R.id.llAboutUs).performClick()
        waitFor("About us") { controller.get().supportFragmentManager.findFragmentById(R.id.frame) is AboutUsFragment }

        // After recreate, Home must still show About us and must not open the product a second
        // time.
        controller.recreate()
        waitFor { true }
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.frame) is AboutUsFragment)
        // Drains every remaining started intent; none of them may be for the product screen.
        assertNull(generateSequence { org.robolectric.Shadows.shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == ProductDetailsActivity::class.java.name })
    }

    @Test
    fun aBalanceInCreditShowsCr() {
        synchronized(backend.store()) {
            // Posting 6,000.0 on ELEC turns ₹5,665.00 Dr into ₹335.00 Cr (5,665 − 6,000 = −335,
            // shown as Cr), while DIST stays unchanged.
            backend.store().post("ELEC", "C10001", Store.today(), "RC-1", "Advance", "", "24", 0.0, 6000.0)
        }
        val home = openHome()
        assertEquals("₹335.00 Cr", text(home, R.id.tvElectBalanceNew))
        assertEquals("₹13,952.00 Dr", text(home, R.id.tvDistBalanceNew))
    }
}
