/*
 * Lists products as checkbox rows, with itemName as the box text and the checked state mirroring
 * each product's isSelected. Taps on the row container go to the caller's OnClickListener with the
 * list and position. The adapter never changes isSelected itself, so a caller that toggles it must
 * notify the adapter, for example through the list-taking notifyDataSetChanged, before the boxes
 * redraw.
 */
package com.calneno.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.model.Products
import java.util.ArrayList

class ProductSuggestionAdapter(
    var context: BaseActivity,
    var products: ArrayList<Products>,
    var onClickListener: OnClickListener,
) : RecyclerView.Adapter<ProductSuggestionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_product_suggestion, parent, false))
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(position, products, onClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(position: Int, products: ArrayList<Products>, onClickListener: OnClickListener){
            itemView.findViewById<CheckBox>(R.id.cbProduct).text = products[position].itemName
            // isChecked is set on every bind, including the null case, because a recycled row
            // would otherwise keep the checked state of the product it showed before. Null counts
            // as unchecked.
            if(products[position].isSelected==null){
                itemView.findViewById<CheckBox>(R.id.cbProduct).isChecked = false
            }
            else{
                itemView.findViewById<CheckBox>(R.id.cbProduct).isChecked = products[position].isSelected!!
            }

            itemView.findViewById<LinearLayout>(R.id.llContainer).setOnClickListener {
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
