/*
 * Shows product categories as tappable cards, each with an image and a name, in one of two row
 * layouts picked by the from string. onCreateViewHolder chooses the layout, and onBindViewHolder
 * passes the list, position and listener to the inner ViewHolder. A tap on the card reports the
 * whole list plus the tapped position through OnClickListener. The argument-taking
 * notifyDataSetChanged swaps both the list and from before redrawing.
 */
package com.calneno.adapter

import android.content.Context
import android.util.Log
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
import java.util.ArrayList

class ProductCategoryAdapter(
    var mContext: Context,
    var categories: ArrayList<CategoriesModel>,
    var from: String,
    var onClickListener: OnClickListener,
) :
    RecyclerView.Adapter<ProductCategoryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.e("screen2233", from)

        // The home screen uses its own item layout
        return if (from == "home") {
            // Matching is exact, so "Home" or any other from value inflates
            // item_product_category_list instead.
            ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_home_product_category_list, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_product_category_list, parent, false))
        }
    }

    override fun getItemCount(): Int {
        Log.e("category_size", categories.size.toString())
        return categories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(categories, position, onClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(
            categories: ArrayList<CategoriesModel>,
            position: Int,
            onClickListener: OnClickListener,
        ) {
            Log.e("received_data", "received_date")
            itemView.findViewById<SimpleDraweeView>(R.id.ivCategory).loadImage(categories[position].imageUrl)
            itemView.findViewById<TextView>(R.id.tvCategoryName).text = categories[position].Category

            itemView.findViewById<CardView>(R.id.cvContainer).setOnClickListener {
                // The position is the one captured at bind time, so it is valid for the list as it
                // was last bound.
                onClickListener.onClick(categories, position)
            }
        }
    }

    /**
     * getItemViewType is not overridden, so every row shares one view type. Holders already
     * inflated may be rebound with their old layout after from changes, because from only decides
     * the layout of newly created holders.
     */
    fun notifyDataSetChanged(categories: ArrayList<CategoriesModel>, from: String) {
        this.categories = categories
        this.from = from
        this.notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onClick(
            categories: ArrayList<CategoriesModel>,
            position: Int,
        )
    }
}
