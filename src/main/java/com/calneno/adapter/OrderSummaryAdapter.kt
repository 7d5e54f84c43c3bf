/*
 * Renders one card per order, showing its number, its products and per-line tax in two nested
 * lists, and a totals block. The outer adapter only inflates cards. It hands the whole list, a
 * position and the `from` tag to ViewHolder.bindView. bindView derives the GST title, subtotal,
 * tax total and round-off from the order's lines, and fills the nested lists through
 * prepareOrderItems and prepareTaxItems. The list is held by reference and is replaced wholesale
 * by the one-argument notifyDataSetChanged.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.displayPercentageValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.LineLevel
import com.calneno.model.OrderDetailModel

/**
 * `from` defaults to order_detail and is only passed on, unchanged, to each OrderDetailAdapter.
 */
class OrderSummaryAdapter(
    val context: Context,
    var orderDetails: ArrayList<OrderDetailModel>,
    var from: String = "order_detail"
) : RecyclerView.Adapter<OrderSummaryAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up by id on every bind, and nested adapters are rebuilt (or the lines'
         * one cleared for an order without a line list) each time, so a recycled card never keeps
         * another order's lines.
         */
        fun bindView(
            items: ArrayList<OrderDetailModel>,
            position: Int,
            context: Context,
            from: String
        ) {

            view.findViewById<TextView>(R.id.tvOrderNo).text = "#${items[position].docNum}"

            // Both sums stay 0.0 when the order has no line list, so the round-off then equals the
            // document total.
            var taxTotal = 0.0
            var subTotal = 0.0

            if(items[position].lineLevel != null) {
                prepareOrderItems(view, context, items[position].lineLevel!!, from)
                // The GST title shows a rate only when there are lines and every line shares the
                // same one
                var taxRate = 0.0
                var isSame = true
                // The first line's rate is the reference, and the loop stops at the first
                // mismatch; for rates 18, 18, 12 it ends at the third line with isSame false,
                // giving a plain GST title.
                for (i in 0 until items[position].lineLevel!!.size) {
                    if (i == 0) {
                        taxRate = items[position].lineLevel!![i].taxRate
                    }
                    if (taxRate != items[position].lineLevel!![i].taxRate) {
                        isSame = false
                    }
                    if (!isSame)
                        break
                }
                // An empty line list leaves isSame true because the loop never runs, so the size
                // check is what keeps the title at plain GST.
                if (isSame && items[position].lineLevel!!.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.tvGSTTitle)!!.text =
                        "GST ${items[position].lineLevel!![0].taxRate.displayPercentageValue()}"
                } else {
                    view.findViewById<TextView>(R.id.tvGSTTitle)!!.text = "GST"
                }
                // The tax block is shown for any non-null line list, including an empty one, whose
                // tax total then reads zero.
                view.findViewById<LinearLayout>(R.id.llTax).show()
                prepareTaxItems(view, context, items[position].lineLevel!!)
            } else {
                // Only the product list is detached here; the tax list keeps its old adapter but
                // is out of sight because llTax is hidden.
                view.findViewById<RecyclerView>(R.id.rvOrderProducts).adapter = null
                view.findViewById<TextView>(R.id.tvGSTTitle)!!.text = "GST"
                view.findViewById<LinearLayout>(R.id.llTax).hide()
            }

            if(items[position].lineLevel != null) {
                for(i in 0 until items[position].lineLevel!!.size) {
                    // Subtotal sums price times quantity over the lines, while tax sums each
                    // line's stored taxValue; lines of 100 x 2 and 50 x 1 with tax 18 and 9 give
                    // 250 and 27.
                    subTotal += (items[position].lineLevel!![i].price * items[position].lineLevel!![i].quantity)
                    taxTotal += (items[position].lineLevel!![i].taxValue)
                }
            }
            view.findViewById<TextView>(R.id.tvSubTotal).text = subTotal.roundOffWithCurrencySymbol(2)
            view.findViewById<TextView>(R.id.tvGst).text = taxTotal.roundOffWithCurrencySymbol(2)
            view.findViewById<TextView>(R.id.tvTotal).text = items[position].docTotal.roundOffWithCurrencySymbol(2)
            // Round-off is whatever docTotal leaves after subtotal and tax, so a docTotal of
            // 277.40 with the figures above shows 0.40, and it goes negative when docTotal is
            // lower.
            view.findViewById<TextView>(R.id.tvRoundOff).text = (items[position].docTotal - subTotal - taxTotal).roundOffWithCurrencySymbol(2)
        }

        private fun prepareOrderItems(
            view: View,
            context: Context,
            lineLevel: ArrayList<LineLevel>,
            from: String
        ) {
            // The listener is a no-op, so image taps in the product rows have no effect from this
            // screen.
            val adapter = OrderDetailAdapter(lineLevel, context, arrayListOf(),
                object : OrderDetailAdapter.OnItemClickListener {
                    override fun onClickImage(itemCode: String) {
                    }

                }, from
            )
            view.findViewById<RecyclerView>(R.id.rvOrderProducts).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.rvOrderProducts).adapter = adapter
        }

        private fun prepareTaxItems(
            view: View,
            context: Context,
            lineLevel: ArrayList<LineLevel>
        ) {
            val adapter = OrderTaxDetailAdapter(
                lineLevel,
                context,
                object : OrderTaxDetailAdapter.OnItemClickListener {
                    override fun onClickImage(itemCode: String) {

                    }

                })
            view.findViewById<RecyclerView>(R.id.rvTaxDetails).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.rvTaxDetails).adapter = adapter

            // This repeats the taxValue sum made in bindView, so tvTaxTotal and tvGst show the
            // same amount.
            var taxTotal = 0.0
            for (i in 0 until lineLevel.size) {
                taxTotal += lineLevel[i].taxValue
            }
            view.findViewById<TextView>(R.id.tvTaxTotal).text = taxTotal.roundOffWithCurrencySymbol(2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_summary, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(orderDetails, position, context, from)
    }

    override fun getItemCount(): Int {
        return orderDetails.size
    }

    /**
     * Swaps in the new list reference and redraws every card without any per-item diff.
     */
    fun notifyDataSetChanged(orderDetails: ArrayList<OrderDetailModel>) {
        this.orderDetails = orderDetails
        notifyDataSetChanged()
    }
}
