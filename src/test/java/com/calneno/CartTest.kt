package com.calneno

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.calneno.activity.CheckoutActivity
import com.calneno.activity.MyCartActivity
import com.calneno.activity.OrderConfirmationActivity
import com.calneno.activity.PaymentMethodsActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.adapter.OrderSummaryAdapter
import com.calneno.model.Products
import com.calneno.stub.Store
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J16 cart, J17 checkout and confirmation, and PaymentMethodsActivity. */
class CartTest : OrderScreensTest() {

    private val shopAddress = "SHOP 4, LAXMI MARKET, 12, STATION ROAD, PUNE, MAHARASHTRA, INDIA"

    private fun placedOrders(): List<Store.Order> = synchronized(backend.store()) { backend.store().orders.drop(7) }

    @Test
    fun cartChangesQuantitiesDeletesLinesAndShowsEmptyState() {
        logIn()
        addToCart("EL-WM-200", 1.0)
        addToCart("EL-SG-GLV", 4.0)
        val cart = launch(MyCartActivity::class.java)
        val rv = cart.findViewById<RecyclerView>(R.id.rvCart)
        assertEquals(listOf("VOLTIX ARC 200 IGBT INVERTER WELDER", "ARCPRO LEATHER WELDING GLOVES"),
            rows(rv).map { text(it, R.id.tvProductName) })
        // welder 14500 less 10 % = 13050, with 18 % GST 15399; gloves 240 with GST 283.20
        assertEquals(rs(15399.0), text(rows(rv)[0], R.id.tvPrice))
        assertEquals(rs(15399.0 + 4 * 283.2), text(cart, R.id.tvTotal))

        click(rows(rv)[0], R.id.ivPlus)
        click(rows(rv)[1], R.id.ivMinus)
        assertEquals("2.000 Nos", text(rows(rv)[0], R.id.tvQuantity))
        assertEquals("3.000 Pair", text(rows(rv)[1], R.id.tvQuantity))
        assertEquals(rs(2 * 15399.0 + 3 * 283.2), text(cart, R.id.tvTotal))
        assertEquals(listOf(2.0, 3.0), prefs.cartItemList.map { it.quantity })

        click(rows(rv)[0], R.id.ivDelete)
        assertEquals(listOf("EL-SG-GLV"), prefs.cartItemList.map { it.itemCode })
        assertEquals(rs(3 * 283.2), text(cart, R.id.tvTotal))
        click(rows(rv)[0], R.id.ivDelete)
        assertTrue(shown(cart, R.id.clNoRecords))
        assertFalse(shown(cart, R.id.clCartItems))
        assertEquals("0", prefs.cartCount)
    }

    @Test
    fun cartTotalCountsDiscountsGstPackWeightsAndChainLinkAreas() {
        logIn()
        addToCart("EL-WM-400", 1.0)            // 42000 less DiscountPercent 5 = 39900
        addToCart("EL-E6013-25", 2.0)          // 320 less Amount 20 = 300 a kg, packets of 5 kg
        addToCart("EL-E7018-32", 3.0)          // 450 less DiscountAmount 15 = 435
        addToCart("DS-CL-GI10", 20.0, 10.0, 2.0) // 38 a sq.ft, 10 x 2
        addToCart("EL-MIG-250", 1.0)           // price not displayed
        val cart = launch(MyCartActivity::class.java)
        val rows = rows(cart.findViewById(R.id.rvCart))
        assertEquals("2.000 Packet", text(rows[1], R.id.tvQuantity))
        assertEquals("10.000 Kg", text(rows[1], R.id.tvUomQuantity))
        assertEquals(rs(10 * 354.0), text(rows[1], R.id.tvPrice))
        assertEquals(View.INVISIBLE, rows[4].findViewById<View>(R.id.tvPrice).visibility)
        val total = 39900 * 1.18 + 10 * 300 * 1.18 + 3 * 435 * 1.18 + 20 * 38 * 1.18
        assertEquals(rs(total), text(cart, R.id.tvTotal))

        cart.findViewById<View>(R.id.btnCheckout).performClick()
        assertEquals(total, nextStarted(cart).getDoubleExtra("amount", 0.0), 0.001)
    }

    @Test
    fun aLineWithoutATaxRateAddsNoGst() {
        logIn()
        val json = synchronized(backend.store()) { Gson().toJson(backend.store().product("EL-SG-GLV", "")) }
        prefs.updateCartItems(Gson().fromJson(json, Products::class.java).apply { quantity = 2.0; taxRate = null }, true)
        val cart = launch(MyCartActivity::class.java)
        assertEquals(rs(2 * 240.0), text(rows(cart.findViewById(R.id.rvCart))[0], R.id.tvPrice))
        assertEquals(rs(2 * 240.0), text(cart, R.id.tvTotal))
    }

    @Test
    fun quantityAndChainLinkDialogsCheckTheirValues() {
        logIn()
        addToCart("EL-SG-HLM", 1.0)
        addToCart("DS-CL-PVC12", 4.0, 2.0, 2.0)
        val cart = launch(MyCartActivity::class.java)
        val rv = cart.findViewById<RecyclerView>(R.id.rvCart)

        click(rows(rv)[0], R.id.ivMinus)
        assertEquals(1.0, prefs.cartItemList[0].quantity!!, 0.0)
        click(rows(rv)[0], R.id.tvQuantity)
        var dialog = dialogWith(R.id.etQuantity)
        val qty = dialog.findViewById<EditText>(R.id.etQuantity)
        assertEquals("1.000", qty.text.toString())
        for (bad in listOf("", "0")) {
            qty.setText(bad)
            qty.error = null
            dialog.findViewById<View>(R.id.btnSave).performClick()
            assertEquals("Enter quantity", qty.error?.toString())
        }
        qty.setText("5")
        dialog.findViewById<View>(R.id.btnSave).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(5.0, prefs.cartItemList[0].quantity!!, 0.0)

        // plus, minus and the quantity of a chain-link line all open its length x height dialog
        click(rows(rv)[1], R.id.ivPlus)
        dialog = dialogWith(R.id.etHeight)
        val height = dialog.findViewById<EditText>(R.id.etHeight)
        val length = dialog.findViewById<EditText>(R.id.etLength)
        height.setText("")
        dialog.findViewById<View>(R.id.btnChainLinkSave).performClick()
        assertEquals("Enter height to proceed", height.error?.toString())
        height.setText("3")
        length.setText("")
        dialog.findViewById<View>(R.id.btnChainLinkSave).performClick()
        assertEquals("Enter length to proceed", length.error?.toString())
        length.setText("12.5")
        dialog.findViewById<View>(R.id.btnChainLinkSave).performClick()
        assertFalse(dialog.isShowing)
        val line = prefs.cartItemList[1]
        assertEquals(listOf(12.5, 3.0, 37.5), listOf(line.chnLength, line.chnHeight, line.quantity))
        waitFor { true }
        assertEquals(rs(5 * 2850 * 1.18 + 37.5 * 46 * 1.18), text(cart, R.id.tvTotal))
    }

    @Test
    fun aLineWithAnAltUnitButNoWeightCountsByItsQuantity() {
        synchronized(backend.store()) { backend.store().product("EL-WM-200", "").apply { AltUOM = "Box"; BWeight1 = null } }
        logIn()
        val line = addToCart("EL-WM-200", 2.0)
        val details = launch(ProductDetailsActivity::class.java, Intent().putExtra("product", line as android.os.Parcelable))
        assertEquals(rs(2 * 13050.0), text(details, R.id.tvSubTotal))
        val cart = launch(MyCartActivity::class.java)
        assertEquals(rs(2 * 15399.0), text(cart, R.id.tvTotal))
        assertEquals("2.000 Nos", text(rows(cart.findViewById(R.id.rvCart))[0], R.id.tvQuantity))

        cart.findViewById<View>(R.id.btnCheckout).performClick()
        val checkout = launch(CheckoutActivity::class.java, nextStarted(cart))
        val addresses = checkout.findViewById<RecyclerView>(R.id.rv_add_address)
        waitFor("addresses") { addresses.adapter?.itemCount == 2 && checkout.billingAddressList.isNotEmpty() }
        click(rows(addresses)[0], R.id.llContainer)
        checkout.findViewById<View>(R.id.btnProceedToPayment).performClick()
        assertEquals(OrderConfirmationActivity::class.java.name, nextStarted(checkout).component!!.className)
        assertEquals(2.0, placedOrders().single().LineLevel.single().Quantity, 0.0)

        addToCart("EL-WM-200", 3.0)
        val intent = Intent().putExtra("from", "cart").putExtra("address_id", "Ravi Shop").putExtra("note", "").putExtra("amount", 0.0)
        launch(PaymentMethodsActivity::class.java, intent).findViewById<View>(R.id.btnPlaceOrder).performClick()
        waitFor("the second order") { placedOrders().size == 2 }
        assertEquals(3.0, placedOrders()[1].LineLevel.single().Quantity, 0.0)
    }

    @Test
    fun checkoutNeedsAnAddressThenPlacesTheOrdersAndConfirmationShowsThem() {
        logIn()
        addToCart("EL-WM-200", 2.0)
        addToCart("EL-E6013-25", 2.0)
        addToCart("DS-CL-GI10", 20.0, 10.0, 2.0)
        val cart = launch(MyCartActivity::class.java)
        cart.findViewById<View>(R.id.btnCheckout).performClick()
        val checkout = launch(CheckoutActivity::class.java, nextStarted(cart))
        assertEquals(text(cart, R.id.tvTotal), text(checkout, R.id.tvTotal))
        val addresses = checkout.findViewById<RecyclerView>(R.id.rv_add_address)
        waitFor("addresses") { addresses.adapter?.itemCount == 2 && checkout.billingAddressList.isNotEmpty() }

        checkout.findViewById<View>(R.id.btnProceedToPayment).performClick()
        assertEquals("Please select address to proceed", toast())
        assertTrue(placedOrders().isEmpty())

        assertEquals(shopAddress, text(rows(addresses)[0], R.id.rbAddress))
        click(rows(addresses)[0], R.id.llContainer)
        checkout.findViewById<EditText>(R.id.etNote).setText("Call before delivery")
        checkout.findViewById<View>(R.id.btnProceedToPayment).performClick()
        val confirmation = launch(OrderConfirmationActivity::class.java, nextStarted(checkout))

        // one order per company, billed to the dealer's billing address
        val placed = placedOrders()
        assertEquals(listOf("ELEC", "DIST"), placed.map { it.DBID })
        placed.forEach {
            assertEquals(listOf("Ravi Shop", "Ravi Office", "Call before delivery"), listOf(it.ShipAddress, it.BillAddress, it.Remarks))
        }
        val elec = placed[0].LineLevel
        assertEquals(listOf("EL-WM-200" to 2.0, "EL-E6013-25" to 10.0), elec.map { it.ItemCode to it.Quantity })
        assertEquals("2.0", elec[1].ChnLength)
        val mesh = placed[1].LineLevel.single()
        assertEquals(listOf("DS-CL-GI10", "10.0", "2.0"), listOf(mesh.ItemCode, mesh.ChnLength, mesh.Chnheight))
        assertEquals(20.0, mesh.Quantity, 0.0)
        assertEquals(Math.round(2 * 15399.0 + 3540).toDouble(), placed[0].DocTotal, 0.0)
        assertEquals(Math.round(20 * 38 * 1.18).toDouble(), placed[1].DocTotal, 0.0)

        // the posted lines leave the cart; the placed orders are shown
        assertEquals("0", prefs.cartCount)
        assertEquals(confirmation.getString(R.string.conform_order_succ), text(confirmation, R.id.tvStatus))
        val summary = confirmation.findViewById<RecyclerView>(R.id.rvOrderProducts)
        waitFor("the order summary") { summary.adapter != null }
        val cards = rows(summary)
        assertEquals(placed.map { "#" + it.DocNum }, cards.map { text(it, R.id.tvOrderNo) })
        assertEquals(placed.map { rs(it.DocTotal) }, cards.map { text(it, R.id.tvTotal) })
        assertEquals(rs(2 * 13050.0 + 3000), text(cards[0], R.id.tvSubTotal))
        // a card recycled for an order without a line list, then for one with an empty list
        val order = (summary.adapter as OrderSummaryAdapter).orderDetails[0]
        val others = OrderSummaryAdapter(confirmation, arrayListOf(order, order.copy(lineLevel = null), order.copy(lineLevel = arrayListOf())))
        val card = others.createViewHolder(summary, 0)
        others.bindViewHolder(card, 0)
        others.bindViewHolder(card, 1)
        assertEquals(0, card.view.findViewById<RecyclerView>(R.id.rvOrderProducts).adapter?.itemCount ?: 0)
        others.bindViewHolder(card, 2)
        assertEquals("GST", text(card.view, R.id.tvGSTTitle))
        assertEquals(shopAddress, text(confirmation, R.id.tvDeliveryAddress))
        assertEquals("Call before delivery", text(confirmation, R.id.tvNotes))
        assertFalse(shown(confirmation, R.id.llPendingOrders))
    }

    @Test
    fun linesOfACompanyTheDealerIsNotWithStayInTheCart() {
        logIn("9123456780", "Sharma Electricals")
        addToCart("DS-PU-001", 1.0)
        val cart = launch(MyCartActivity::class.java)
        cart.findViewById<View>(R.id.btnCheckout).performClick()
        var checkout = launch(CheckoutActivity::class.java, nextStarted(cart))
        val addresses = checkout.findViewById<RecyclerView>(R.id.rv_add_address)
        waitFor("addresses") { addresses.adapter?.itemCount == 1 }
        click(rows(addresses)[0], R.id.llContainer)
        checkout.findViewById<View>(R.id.btnProceedToPayment).performClick()
        waitFor("the refusal") { toast() == "You are not registered with Contoso Metals Supply" }
        assertEquals("1", prefs.cartCount)

        // with an ELEC line beside it, that order is placed and the DIST line is left pending
        addToCart("EL-SG-HLM", 2.0)
        checkout = launch(CheckoutActivity::class.java, nextStarted(launch(MyCartActivity::class.java).also {
            it.findViewById<View>(R.id.btnCheckout).performClick()
        }))
        val again = checkout.findViewById<RecyclerView>(R.id.rv_add_address)
        waitFor("addresses") { again.adapter?.itemCount == 1 }
        click(rows(again)[0], R.id.llContainer)
        checkout.findViewById<View>(R.id.btnProceedToPayment).performClick()
        val confirmation = launch(OrderConfirmationActivity::class.java, nextStarted(checkout))
        assertEquals(listOf("EL-SG-HLM"), placedOrders().flatMap { o -> o.LineLevel.map { it.ItemCode } })
        assertEquals(listOf("DS-PU-001"), prefs.cartItemList.map { it.itemCode })
        val summary = confirmation.findViewById<RecyclerView>(R.id.rvOrderProducts)
        waitFor("the order summary") { summary.adapter != null }
        assertTrue(shown(confirmation, R.id.llPendingOrders))
        val pending = rows(confirmation.findViewById(R.id.rvPendingOrderProducts))
        assertEquals(listOf("INDICUS WOODFINA 1K PU 1 LTR"), pending.map { text(it, R.id.tvProduct) })
    }

    @Test
    fun paymentMethodsFromTheCartPostsItAndShowsTheConfirmation() {
        logIn()
        addToCart("EL-WM-200", 1.0)
        addToCart("EL-E6013-25", 2.0)
        // Nothing in the app starts PaymentMethodsActivity: the test opens it with a cart order's extras.
        val intent = Intent().putExtra("from", "cart").putExtra("address_id", "Ravi Shop")
            .putExtra("note", "").putExtra("amount", 0.0)
        val methods = launch(PaymentMethodsActivity::class.java, intent)
        // its own total: quantity x list price
        assertEquals(rs(14500.0 + 2 * 320, 4), text(methods, R.id.tvPrice))
        methods.findViewById<View>(R.id.btnPlaceOrder).performClick()
        val confirmation = launch(OrderConfirmationActivity::class.java, nextStarted(methods))
        val placed = placedOrders().single()
        assertEquals(listOf("EL-WM-200" to 1.0, "EL-E6013-25" to 10.0), placed.LineLevel.map { it.ItemCode to it.Quantity })
        assertEquals("Ravi Shop", placed.ShipAddress)
        assertEquals("0", prefs.cartCount)
        val summary = confirmation.findViewById<RecyclerView>(R.id.rvOrderProducts)
        waitFor("the order summary") { summary.adapter != null }
        assertEquals(listOf("#" + placed.DocNum), rows(summary).map { text(it, R.id.tvOrderNo) })
        assertEquals("Ravi Shop", text(confirmation, R.id.tvDeliveryAddress))
    }

    @Test
    fun confirmationShowsAProductWithoutAnImage() {
        synchronized(backend.store()) { backend.store().product("EL-WM-200", "").ImageUrl = null }
        logIn()
        addToCart("EL-WM-200", 1.0)
        val intent = Intent().putExtra("from", "cart").putExtra("address_id", "Ravi Shop").putExtra("note", "").putExtra("amount", 0.0)
        val methods = launch(PaymentMethodsActivity::class.java, intent)
        methods.findViewById<View>(R.id.btnPlaceOrder).performClick()
        val confirmation = launch(OrderConfirmationActivity::class.java, nextStarted(methods))
        val summary = confirmation.findViewById<RecyclerView>(R.id.rvOrderProducts)
        waitFor("the order summary") { summary.adapter != null }
        assertEquals(listOf("#" + placedOrders().single().DocNum), rows(summary).map { text(it, R.id.tvOrderNo) })
    }
}
