/*
 * Shows one RecyclerView card per category, each with the category's image and its Category text.
 * onCreateViewHolder inflates the item layout, and onBindViewHolder hands the current list and
 * position to ViewHolder.onBindView. A tap on a card goes back through OnClickListener. The list
 * is shared state, so replacing it through notifyDataSetChanged(categories) makes every later
 * count and bind read the new one.
 */
package com.calneno.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.braladex.extension.loadImage
import com.calneno.R
import com.calneno.model.CategoriesModel

class HomeProductCategoryAdapter(
    var mContext: Context,
    var categories: ArrayList<CategoriesModel>,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<HomeProductCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_home_product_category_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(categories, position, onClickListener)
    }

    /**
     * Swaps in the new list and then asks RecyclerView to rebind every row. The list is held by
     * reference, not copied, so edits the caller makes to that same list appear on the next
     * refresh.
     */
    fun notifyDataSetChanged(categories: ArrayList<CategoriesModel>) {
        this.categories = categories
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun onBindView(
            categories: ArrayList<CategoriesModel>,
            position: Int,
            onClickListener: OnClickListener
        ) {
            itemView.findViewById<SimpleDraweeView>(R.id.ivCategory).loadImage(categories[position].imageUrl)
            itemView.findViewById<TextView>(R.id.tvCategoryName).text = categories[position].Category

            // The click lambda captures the position from this bind. The callback receives the
            // whole list plus that index, so the caller reads the tapped item itself.
            itemView.findViewById<CardView>(R.id.cvContainer).setOnClickListener {
                onClickListener.onClick(categories, position)
            }
        }
    }


    interface OnClickListener {
        fun onClick(categories: ArrayList<CategoriesModel>, position: Int)
    }


}
