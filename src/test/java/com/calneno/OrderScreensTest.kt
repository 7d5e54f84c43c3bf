package com.calneno

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calneno.model.Products
import com.google.gson.Gson
import org.junit.Before
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/** What the cart and order tests share: catalogue products for the cart, list rows, dialogs, amounts. */
@Config(qualifiers = "w400dp-h2000dp")
abstract class OrderScreensTest : AppTest() {

    /** Every test starts from the seeded store. */
    @Before
    fun freshStore() = startBackend()

    /** A stand-in catalogue product as the app receives it, put in the stored cart with [qty]. */
    fun addToCart(code: String, qty: Double, length: Double? = null, height: Double? = null): Products {
        val json = synchronized(backend.store()) { Gson().toJson(backend.store().product(code, "")) }
        val p = Gson().fromJson(json, Products::class.java)
        p.quantity = qty
        p.chnLength = length
        p.chnHeight = height
        prefs.updateCartItems(p, true)
        return p
    }

    /** The item views of a list, after letting it lay out. */
    fun rows(rv: RecyclerView): List<View> {
        waitFor("the list to lay out") { !rv.isLayoutRequested && !rv.hasPendingAdapterUpdates() }
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun text(parent: View, id: Int): String = parent.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun click(parent: View, id: Int) {
        parent.findViewById<View>(id).performClick()
        waitFor("the click to settle") { true }
    }

    fun shown(activity: Activity, id: Int): Boolean = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** The showing dialog that holds a view with [id]. */
    fun dialogWith(id: Int): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /** An amount as the app shows it (rupee sign, Indian grouping). */
    fun rs(amount: Double, digits: Int = 2): String {
        val f = NumberFormat.getCurrencyInstance(Locale("en", "in"))
        f.minimumFractionDigits = digits
        f.maximumFractionDigits = digits
        return f.format(BigDecimal(amount).setScale(digits, RoundingMode.HALF_EVEN))
    }
}
