/*
 * Shows a short preview of orders in a RecyclerView: at most two cards, each with order number,
 * customer name, date, total and a coloured status. The from string picks the status rules.
 * "closed" reads the first invoice's trip status in green, and any other value reads the order's
 * own trip status in blue. A card tap goes back through OnClickListener, and
 * notifyDataSetChanged(orders) replaces the list and redraws all rows.
 */
package com.calneno.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.model.ClosedOrders

class MyActiveOrdersAdapter(
    var context: Context,
    var orders: ArrayList<ClosedOrders>,
    var from:String,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<MyActiveOrdersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_my_orders_new, parent, false)
        return ViewHolder(view)
    }

    /**
     * Caps the row count at two and never drops below one. An empty list or a single order gives 1
     * row, 2 orders give 2, and 5 orders still give 2. With an empty list one row is still bound,
     * so onBindView has to guard every list access.
     */
    override fun getItemCount(): Int {
        var count = 1
        if (orders.size > 1) {
            count = 2
        }
        return count
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(from,context, orders, position, onClickListener)
    }

    fun notifyDataSetChanged(orders: ArrayList<ClosedOrders>) {
        this.orders = orders
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun onBindView(from:String,context: Context, orders: ArrayList<ClosedOrders>, position: Int, onClickListener: OnClickListener) {

            // Skips filling the fields when this row has no order behind it. That happens only for
            // the single row shown with an empty list, which then keeps the inflated layout's own
            // text and gets no click listener.
            if (!orders.isEmpty() && position < orders.size) {
                itemView.findViewById<TextView>(R.id.tvOrderNo).text = "#" + orders[position].docNum
                itemView.findViewById<TextView>(R.id.tvProduct).text = orders[position].customerName
                itemView.findViewById<TextView>(R.id.tvOrderDate).text = orders[position].docDate
                itemView.findViewById<TextView>(R.id.tvAmount).text = orders[position].docTotal.roundOffWithCurrencySymbol(2)
            }

            if (!orders.isNullOrEmpty()) {
                if (position < orders.size) {
                    // For closed orders the status is the first invoice's tripStatus. When there
                    // are no invoices, or that status is null or empty, the fixed text "Invoiced &
                    // Shipped" is used instead. Every path sets the text, so a recycled view never
                    // keeps an old status.
                    if (from == "closed") {
                        if (orders[position].invList != null && orders[position].invList!!.isNotEmpty()) {
                            if (!orders[position].invList!![0].tripStatus.isNullOrEmpty()) {
                                itemView.findViewById<TextView>(R.id.tvStatus).text = orders[position].invList!![0].tripStatus
                            } else {
                                itemView.findViewById<TextView>(R.id.tvStatus).text = "Invoiced & Shipped"
                            }
                        }else{
                            itemView.findViewById<TextView>(R.id.tvStatus).text = "Invoiced & Shipped"
                        }
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(context, R.color.green))
                    } else {
                        if (orders[position].tripStatus.isNullOrEmpty()) {
                            itemView.findViewById<TextView>(R.id.tvStatus).text = "In Progress"
                        } else {
                            // Compares case-insensitively, so "Inprogress" and "INPROGRESS" both
                            // display as "In Progress", just as a null or empty status does. Any
                            // other value, such as "Delivered", is shown unchanged.
                            if (orders[position].tripStatus!!.equals("Inprogress", true)) {
                                itemView.findViewById<TextView>(R.id.tvStatus).text = "In Progress"
                            } else itemView.findViewById<TextView>(R.id.tvStatus).text = orders[position].tripStatus
                        }
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(context, R.color.blue))
                    }

                    itemView.findViewById<CardView>(R.id.cvContainer).setOnClickListener {
                        onClickListener.onClick(orders, position)

                    }

                }
            }
        }
    }


    interface OnClickListener {
        fun onClick(orders: ArrayList<ClosedOrders>, position: Int)
    }


}
