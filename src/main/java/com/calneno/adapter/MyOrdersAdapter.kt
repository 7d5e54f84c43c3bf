/*
 * Lists every order in a RecyclerView, one card per entry, with order number, date, total, a
 * coloured status and a reorder icon. The from string chooses how the status is read. "closed"
 * uses the first invoice's trip status in green, and anything else uses the order's own trip
 * status in blue. onBindViewHolder passes the shared list and position to ViewHolder.onBindView,
 * which wires two taps, card and reorder, back through OnClickListener, while
 * notifyDataSetChanged(orders) swaps the list and redraws.
 */
package com.calneno.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.model.ClosedOrders

class MyOrdersAdapter(
    var context: Context,
    var orders: ArrayList<ClosedOrders>,
    var from:String,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<MyOrdersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_my_orders, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return orders.size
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


            // There is no bounds guard here, unlike in MyActiveOrdersAdapter. getItemCount returns
            // orders.size, so every bound position indexes an existing order.
            itemView.findViewById<TextView>(R.id.tvOrderNo).text = "#" + orders[position].docNum
            itemView.findViewById<TextView>(R.id.tvOrderDate).text = orders[position].docDate
            itemView.findViewById<TextView>(R.id.tvAmount).text = orders[position].docTotal.roundOffWithCurrencySymbol(2)
            // The status text is set on each path. It falls back to "Invoiced & Shipped" when the
            // first invoice is missing or has no trip status, and green marks closed orders.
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
                    // Compares case-insensitively, so "inprogress" becomes "In Progress", as does
                    // a null or empty status. Anything else, such as "Cancelled", is shown as
                    // stored.
                    if (orders[position].tripStatus!!.equals("Inprogress", true)) {
                        itemView.findViewById<TextView>(R.id.tvStatus).text = "In Progress"
                    } else itemView.findViewById<TextView>(R.id.tvStatus).text = orders[position].tripStatus
                }
                itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(context, R.color.blue))
            }

            itemView.findViewById<CardView>(R.id.cvContainer).setOnClickListener {
                onClickListener.onClick(orders, position)

            }

            // This callback is separate from the card tap, so the caller can tell viewing an order
            // apart from ordering it again. Both callbacks receive the list and the index captured
            // at this bind.
            itemView.findViewById<ImageView>(R.id.ivReorder).setOnClickListener {
                onClickListener.onClickReOrder(orders, position)

            }

        }


    }


    interface OnClickListener {
        fun onClick(orders: ArrayList<ClosedOrders>, position: Int)
        fun onClickReOrder(orders: ArrayList<ClosedOrders>, position: Int)
    }


}
