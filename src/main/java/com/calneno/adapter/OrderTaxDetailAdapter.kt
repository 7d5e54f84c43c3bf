/*
 * Lists an order's lines one row each, with image, product name, tax rate and tax amount. The view
 * holder fills a row from the list and position it is given, and forwards image taps to the
 * OnItemClickListener with that line's itemCode. notifyTaxDetailDataSetChanged replaces the list
 * and redraws all rows.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.braladex.extension.displayPercentageValue
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.model.LineLevel

class OrderTaxDetailAdapter(
    private var items: ArrayList<LineLevel>, val context: Context, var onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<OrderTaxDetailAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClickImage(itemCode: String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindOrderDetail(
            items: ArrayList<LineLevel>,
            context: Context,
            position: Int,
            onItemClickListener: OnItemClickListener
        ) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdvImage).loadImage(
                items[position].imageUrl)
            itemView.findViewById<TextView>(R.id.tvProduct).text = items[position].itemName
            itemView.findViewById<TextView>(R.id.tvTaxRate).text = items[position].taxRate.displayPercentageValue()
            // No precision is passed here, so the extension's default applies, unlike the summary
            // totals, which request 2.
            itemView.findViewById<TextView>(R.id.tvTaxValue).text = items[position].taxValue.roundOffWithCurrencySymbol()

            // The tap handler reads the list at the bound position, and itemCode must be non-null
            // by then because of the !! assertion; each rebind replaces the handler.
            itemView.findViewById<SimpleDraweeView>(R.id.sdvImage).setOnClickListener {
                onItemClickListener.onClickImage(items[position].itemCode!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tax_detail, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindOrderDetail(items, context, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps the new list reference rather than a copy and refreshes every row.
     */
    fun notifyTaxDetailDataSetChanged(items: ArrayList<LineLevel>) {
        this.items = items
        notifyDataSetChanged()
    }
}
