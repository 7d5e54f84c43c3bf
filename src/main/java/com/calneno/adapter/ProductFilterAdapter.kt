/*
 * Lists products as plain text rows showing itemName. Tapping a row's text reports the product
 * list and that row's position to the caller's OnClickListener. The adapter holds a reference to
 * the list, and the list-taking notifyDataSetChanged replaces it and redraws all rows.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calneno.R
import com.calneno.model.Products
import java.util.ArrayList

class ProductFilterAdapter(
    var mContext: Context,
    var products: ArrayList<Products>,
    var onClickListener: OnClickListener,
) : RecyclerView.Adapter<ProductFilterAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext)
            .inflate(R.layout.item_product_filter, parent, false))
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(position, products, onClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(position: Int, products: ArrayList<Products>, onClickListener: OnClickListener){
            itemView.findViewById<TextView>(R.id.tvContainer).text = products[position].itemName

            // The click is set on the TextView rather than the row root, so only taps landing on
            // tvContainer reach the listener. The position passed is the one captured when this
            // row was bound.
            itemView.findViewById<TextView>(R.id.tvContainer).setOnClickListener {
                onClickListener.onClick(products,position)
            }
        }
    }

    fun notifyDataSetChanged(products: ArrayList<Products>){
        this.products = products
        this.notifyDataSetChanged()
    }

    interface OnClickListener{
        fun onClick(products: ArrayList<Products>, position: Int)
    }
}
