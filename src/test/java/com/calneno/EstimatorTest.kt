/*
 * Exercises the drawer's web pages and About us on HomeActivity, then the material estimator
 * fragment, whose spinners, fields and result lists the test drives through its own helpers.
 * Estimator tests must call openEstimator first: it sets home and root, which choose, type, tick,
 * calculate, shownText and rows all read. Every choice and click is followed by idle, which
 * advances the main looper so the fragment's listeners can show or hide fields before the next
 * step. Each asserted figure comes from the values typed just before its calculate, and the
 * binding-wire and rebar cases come from tables the app keeps in SQLite.
 */
package com.calneno

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.HomeActivity
import com.calneno.activity.WebViewActivity
import com.calneno.db.SQLiteHandler
import com.calneno.fragment.AboutUsFragment
import com.calneno.fragment.EstimatorFragment
import com.calneno.fragment.WebViewFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The drawer's web pages and About us (J32) and the material estimator (J33). */
class EstimatorTest : AppTest() {

    /**
     * These are set by openEstimator or a test body; every helper reads through them, so calling a
     * helper before they are set throws.
     */
    private lateinit var home: HomeActivity
    private lateinit var root: View

    /**
     * This is the fragment now in HomeActivity's frame, or null while none is attached.
     */
    private fun shown(): Fragment? = home.supportFragmentManager.findFragmentById(R.id.frame)

    /**
     * Drawer items live in the navigation view's first header view, not in its menu.
     */
    private fun drawerItem(id: Int) =
        home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(id).performClick()

    private fun toolbarTitle(): String = home.findViewById<TextView>(R.id.toolbarTitle).text.toString()

    /**
     * Five steps of 100 ms let about half a second of main-looper time pass, so callbacks posted
     * with short delays get to run.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * Nothing in the app shows EstimatorFragment (the drawer's estimator is a web page), so the test
     * hands one to HomeActivity.showFragment itself.
     */
    private fun openEstimator() {
        logIn()
        home = launch(HomeActivity::class.java)
        home.showFragment(EstimatorFragment())
        waitFor("estimator") { (shown() as? EstimatorFragment)?.view != null }
        root = shown()!!.requireView()
        idle()
    }

    private fun choose(spinnerId: Int, item: String) {
        val spinner = root.findViewById<Spinner>(spinnerId)
        var index = -1
        // The item is searched for on every pass because the adapter can be filled or refilled
        // after an earlier choice; a spinner that is not shown is not used, even when it already
        // holds the item.
        waitFor("$item offered") {
            index = (0 until (spinner.adapter?.count ?: 0)).firstOrNull { spinner.adapter.getItem(it) == item } ?: -1
            index >= 0 && spinner.isShown
        }
        // Selecting by position fires the spinner's selection listener, and idle then lets it run.
        spinner.setSelection(index)
        idle()
    }

    private fun type(id: Int, value: String) = root.findViewById<EditText>(id).setText(value)

    /**
     * This is used for the radio buttons and the check box; idle lets the form change which fields
     * it shows.
     */
    private fun tick(id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun visible(id: Int) = root.findViewById<View>(id).isShown

    private fun calculate() {
        // A Calculate button that is still hidden fails here, so tests that expect it hidden check
        // visible instead of calling this.
        assertTrue("Calculate shown", visible(R.id.btnCalc))
        root.findViewById<View>(R.id.btnCalc).performClick()
        idle()
    }

    private fun shownText(id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** The key = value rows a result list shows. */
    private fun rows(id: Int): List<String> {
        val list = root.findViewById<RecyclerView>(id)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            // A fresh holder of view type 0 is made and bound for each position, so every row is
            // read even when the list was never laid out; this relies on the adapter having one
            // layout holding tv_key and tv_value.
            val holder = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.tv_key).text.toString() + " = " +
                holder.itemView.findViewById<TextView>(R.id.tv_value).text
        }
    }

    // J32
    @Test
    fun drawerOpensEstimatorPrivacyTermsAndAboutUs() {
        logIn()
        home = launch(HomeActivity::class.java)
        drawerItem(R.id.llEstimator)
        // The estimator item starts WebViewActivity; the recorded intent is launched so that its
        // WebView and action bar can be read.
        val page = launch(WebViewActivity::class.java, started(WebViewActivity::class.java))
        assertEquals("https://company.example/estimator/?ui=ddapp", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Material Estimator", page.supportActionBar!!.title)

        for ((item, url, title) in listOf(
            Triple(R.id.llPrivacyPolicy, "http://www.company.example/dd-privacy-policy", "Privacy Policy"),
            Triple(R.id.llTermsAndConditions, "https://www.company.example/terms-of-use", "Terms and Conditions"))) {
            drawerItem(item)
            // Both pages are WebViewFragments, so the title argument is matched as well; otherwise
            // the page shown before would already satisfy the wait.
            waitFor(title) { (shown() as? WebViewFragment)?.arguments?.getString("title") == title && shown()!!.view != null }
            assertEquals(url, shadowOf(shown()!!.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            assertEquals(title, toolbarTitle())
        }

        drawerItem(R.id.llAboutUs)
        waitFor("About us") { (shown() as? AboutUsFragment)?.view != null }
        assertEquals("About Us", toolbarTitle())
        // About us puts its text in the first child of the fragment's root view.
        val about = (shown()!!.requireView() as ViewGroup).getChildAt(0) as TextView
        assertTrue(about.isShown)
        assertEquals(home.getString(R.string.about_us_text), about.text.toString())
    }

    // J33
    @Test
    fun estimateWallPuttyAndShareIt() {
        openEstimator()
        choose(R.id.sp_brand, "BESTBUILD")
        choose(R.id.sp_pro, "WALL PUTTY FN")
        type(R.id.ed_surfarea, "1000")
        calculate()
        assertEquals("BESTBUILD WALL PUTTY FN", shownText(R.id.tv_rsltProduct))
        assertEquals("1,000 sq.ft.", shownText(R.id.tv_area))
        // 36 kg for 1,000 sq.ft. is the rate the next test scales down: 10 sq.ft. gives 0.36 kg.
        assertEquals("36 kg", shownText(R.id.tv_rslt))
        assertEquals("Approx. material requirement", shownText(R.id.tv_rsltremarks))

        root.findViewById<View>(R.id.btnShareEstimation).performClick()
        // Sharing wraps an ACTION_SEND in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        val chooser = startedWhere("the share chooser") { it.action == Intent.ACTION_CHOOSER }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.parse("content://com.calneno.provider/cache/images/image.png"), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // A non-empty file under the cache's images folder shows that the image behind the content
        // URI was written.
        assertTrue(File(app.cacheDir, "images/image.png").length() > 0)
        assertTrue(visible(R.id.btnShareEstimation))
    }

    @Test
    fun areaProductsDivideByCoverageAndNeedTheirInputs() {
        openEstimator()
        choose(R.id.sp_brand, "BESTBUILD")
        choose(R.id.sp_pro, "WALL PUTTY FN")
        type(R.id.ed_surfarea, "10")
        calculate()
        assertEquals("0.36 kg", shownText(R.id.tv_rslt))

        // An empty area must stop the calculation with a toast and leave the result panel hidden.
        type(R.id.ed_surfarea, "")
        calculate()
        assertEquals("Please enter mandatory fields", toast())
        assertTrue(!visible(R.id.ll_rslt))

        choose(R.id.sp_pro, "TILEBOND")
        type(R.id.ed_surfarea, "300")
        calculate()
        // 300 sq.ft. giving 100 kg is a rate of 3 sq.ft. per kg.
        assertEquals("100 kg", shownText(R.id.tv_rslt))

        // Joint filler: (L + B) x T x W x 1.8 x 0.0929038 x area / ((L + W) x (B + W)).
        choose(R.id.sp_pro, "JOINTFILL 6")
        type(R.id.ed_surfarea, "100")
        type(R.id.ed_jftl, "300")
        type(R.id.ed_jftb, "300")
        type(R.id.ed_jftt, "10")
        type(R.id.ed_jfjw, "3")
        calculate()
        assertEquals("3 kg", shownText(R.id.tv_rslt))
        assertEquals("3 mm", shownText(R.id.tv_jw))
        type(R.id.ed_jftl, "1200")
        type(R.id.ed_jftb, "600")
        type(R.id.ed_jfjw, "2")
        type(R.id.ed_surfarea, "50")
        calculate()
        // Traced through the formula: (1200 + 600) × 10 × 2 × 1.8 × 0.0929038 × 50 = 301,008.3,
        // and dividing by (1200 + 2) × (600 + 2) = 723,604 gives 0.416, shown as 0.42.
        assertEquals("0.42 kg", shownText(R.id.tv_rslt))

        // MAXCOAT 1X needs its application before Calculate; it sets the coverage.
        choose(R.id.sp_brand, "GODRY")
        choose(R.id.sp_pro, "MAXCOAT 1X")
        type(R.id.ed_surfarea, "500")
        // Calculate stays hidden until the application spinner below has a choice.
        assertTrue(!visible(R.id.btnCalc))
        choose(R.id.sp_maxcoattype, "Bonding Slurry")
        calculate()
        // 500 sq.ft. at 25 sq.ft. a litre is 20 litre; the waterproof coating at 20 sq.ft. a litre
        // gives the 25 litre checked next.
        assertEquals("20 litre", shownText(R.id.tv_rslt))
        assertEquals("Approx. material requirement - Bonding Slurry", shownText(R.id.tv_rsltremarks))
        choose(R.id.sp_maxcoattype, "Waterproof Coating")
        calculate()
        assertEquals("25 litre", shownText(R.id.tv_rslt))
    }

    @Test
    fun barbedWireDesignsGiveLengthRollsAndBindingWire() {
        openEstimator()
        choose(R.id.sp_brand, "BESTFENCE")
        choose(R.id.sp_pro, "BARBEDWIRE")
        // Barbed wire keeps Calculate hidden until its thicknesses and sizes are given.
        assertTrue(!visible(R.id.btnCalc))
        choose(R.id.sp_lwthick, "2.2 mm")
        choose(R.id.sp_pwthick, "2.0 mm")
        type(R.id.ed_bbdlength, "100")
        type(R.id.ed_bbdheight, "5")
        calculate()
        assertEquals(listOf("Length of fence = 100 feet", "Number of roll = 1 nos", "BESTWIRE = 0.04 kg"), rows(R.id.lv_bfoutput))

        // 100 ft, 4 layers, pillars 10 ft apart, vertical layers 5 ft high, 3 a bay, 5 ft high fence.
        val lengths = listOf(R.id.rb_des_a to "400", R.id.rb_des_b to "624", R.id.rb_des_c to "650",
            R.id.rb_des_d to "550", R.id.rb_des_e to "662")
        // Design A multiplies the length by the layers: 100 × 4 = 400. The designs that show
        // ed_vlheight also take the vertical layer height and the count per bay.
        for ((design, length) in lengths) {
            tick(design)
            type(R.id.ed_hlayer, "4")
            type(R.id.ed_distpill, "10")
            if (visible(R.id.ed_vlheight)) {
                type(R.id.ed_vlheight, "5")
                type(R.id.ed_vlbwpill, "3")
            }
            calculate()
            assertEquals("Length of fence = $length feet", rows(R.id.lv_bfoutput)[0])
        }

        // Ticked again without its vertical layer values, design C must be refused with the
        // mandatory-fields toast, and the result stays hidden.
        tick(R.id.rb_des_c)
        type(R.id.ed_hlayer, "4")
        type(R.id.ed_distpill, "10")
        calculate()
        assertEquals("Please enter mandatory fields", toast())
        assertTrue(!visible(R.id.bf_result))

        // 2.5/2.5 mm: 720 ft a roll of 35 kg; 4000 ft is 5.56 rolls, shown as 6, and 1.85 kg of binding wire.
        choose(R.id.sp_lwthick, "2.5 mm")
        choose(R.id.sp_pwthick, "2.5 mm")
        type(R.id.ed_bbdlength, "1000")
        type(R.id.ed_bbdheight, "5")
        tick(R.id.rb_des_a)
        type(R.id.ed_hlayer, "4")
        type(R.id.ed_distpill, "10")
        calculate()
        // 4,000 feet is 1,000 × 4 layers.
        assertEquals(listOf("Length of fence = 4,000 feet", "Number of roll = 6 nos", "BESTWIRE = 1.85 kg"), rows(R.id.lv_bfoutput))
        // The input list echoes the entered values as decimals, hence 1000.0 and 4.0.
        assertEquals(listOf("Line wire thickness = 2.5 mm", "Point wire thickness = 2.5 mm", "Total Length = 1000.0 feet",
            "Height = 5.0 feet", "Horizontal layer = 4.0 nos", "Distance between pillars = 10.0 nos"), rows(R.id.lv_bfinput))
    }

    @Test
    fun wireLinkAndPvcFenceGiveAreaAndBindingWire() {
        openEstimator()
        choose(R.id.sp_brand, "BESTFENCE")
        choose(R.id.sp_pro, "WIRE LINK")
        choose(R.id.sp_productthick, "2.50 mm")
        choose(R.id.sp_meshsize, "2x2")
        type(R.id.ed_cllength, "200")
        type(R.id.ed_clheight, "6")
        calculate()
        assertEquals("BESTFENCE WIRE LINK", shownText(R.id.tv_bfresultpro))
        // Wire link area is length × height: 200 × 6 = 1,200 sq.ft. Its binding wire scales with
        // that area, 0.3 kg here and 0.15 kg for the 600 sq.ft. below.
        assertEquals(listOf("BESTFENCE WIRE LINK = 1,200 sq.ft.", "BESTWIRE = 0.3 kg"), rows(R.id.lv_bfoutput))

        // With barbed wire on top: 3 runs below 6 ft high, 4 from 6 to 12 ft, 5 above.
        tick(R.id.cb_clbbdopt)
        choose(R.id.sp_lwthick, "2.0 mm")
        choose(R.id.sp_pwthick, "2.0 mm")
        calculate()
        // At 6 ft high, 4 runs × 200 ft = 800 ft of barbed wire, which fits in one roll.
        assertEquals(listOf("BESTFENCE WIRE LINK = 1,200 sq.ft.", "Length of fence = 800 feet", "Number of roll = 1 nos",
            "BESTWIRE = 0.3 kg"), rows(R.id.lv_bfoutput))
        type(R.id.ed_clheight, "5")
        calculate()
        // The barbed length is the second row: 5 ft high gives 3 × 200 = 600 ft, and 13 ft below
        // gives 5 × 200 = 1,000 ft.
        assertEquals("Length of fence = 600 feet", rows(R.id.lv_bfoutput)[1])
        type(R.id.ed_clheight, "13")
        calculate()
        assertEquals("Length of fence = 1,000 feet", rows(R.id.lv_bfoutput)[1])

        choose(R.id.sp_pro, "PVC WIRE LINK")
        // PVC hides the barbed-wire option; the last check shows that the product switch also
        // unticked it.
        assertTrue(!visible(R.id.cb_clbbdopt))
        choose(R.id.sp_productthick, "3.00 mm")
        choose(R.id.sp_meshsize, "4x4")
        type(R.id.ed_cllength, "150")
        type(R.id.ed_clheight, "4")
        calculate()
        assertEquals("BESTFENCE PVC WIRE LINK", shownText(R.id.tv_bfresultpro))
        assertEquals(listOf("Thickness = 3.00 mm", "Mesh size = 4x4 inches", "Total length = 150 feet", "Height = 4 feet"), rows(R.id.lv_bfinput))
        // 150 × 4 = 600 sq.ft.
        assertEquals(listOf("BESTFENCE PVC WIRE LINK = 600 sq.ft.", "BESTWIRE = 0.15 kg"), rows(R.id.lv_bfoutput))
        assertTrue(!root.findViewById<CheckBox>(R.id.cb_clbbdopt).isChecked)
    }

    @Test
    fun bindingWireAndRebarsComeFromTheSeededTables() {
        openEstimator()
        // Calculate, shown for an earlier product, waits again for an area and a storey.
        choose(R.id.sp_brand, "BESTBUILD")
        choose(R.id.sp_pro, "WALL PUTTY FN")
        type(R.id.ed_surfarea, "100")
        choose(R.id.sp_brand, "BESTWIRE")
        // Switching to BESTWIRE hides the Calculate button left from wall putty, and the storey
        // spinner stays hidden until an area is chosen.
        assertTrue(!visible(R.id.btnCalc))
        assertTrue(!visible(R.id.sp_storey))
        choose(R.id.sp_sqft, "1000")
        assertTrue(!visible(R.id.btnCalc))
        choose(R.id.sp_storey, "2")
        calculate()
        assertEquals("BESTWIRE", shownText(R.id.tv_rsltProduct))
        assertEquals("1000 sq.ft.", shownText(R.id.tv_area))
        assertEquals("2 nos", shownText(R.id.tv_storey))
        // These come from the binding-wire table, not a fixed rate: 1,000 × 2 gives 60 kg, yet
        // 1,500 × 3 gives 144 rather than 135.
        assertEquals("60 kg", shownText(R.id.tv_rslt))
        choose(R.id.sp_sqft, "1500")
        choose(R.id.sp_storey, "3")
        calculate()
        assertEquals("144 kg", shownText(R.id.tv_rslt))

        choose(R.id.sp_brand, "TATA TISCON")
        choose(R.id.sp_sqft, "750")
        choose(R.id.sp_storey, "2")
        calculate()
        // Rebars show a list per diameter in place of the single result line.
        assertTrue(!visible(R.id.tv_rslt))
        assertEquals(listOf("Rebar size (Diameter in mm) = Rebar quantity (nos)", "6 = 117", "8 = 216", "10 = 50", "12 = 132",
            "16 = 23", "20 = 28"), rows(R.id.lv_tisconestimator))

        // A second opening finds the tables filled and adds no rows.
        home.showFragment(EstimatorFragment())
        idle()
        // Opening the estimator again must not add rows to the tables; queryNumEntries returns a
        // Long, hence 24L and 4L.
        SQLiteHandler(app).readableDatabase.use { db ->
            for ((table, count) in listOf("structuretmt" to 24L, "structurewire" to 4L))
                assertEquals(count, android.database.DatabaseUtils.queryNumEntries(db, table))
        }
    }
}
