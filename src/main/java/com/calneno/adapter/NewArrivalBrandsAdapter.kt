/*
 * Binds a list of CategoryItems to RecyclerView cards, each showing an image and the Category
 * text, using the new-arrival brands layout. onBindViewHolder forwards the list and position to
 * ViewHolder.onBindView, which fills the card and routes a tap on it to OnClickListener with the
 * same list and index. notifyDataSetChanged(categories) replaces the held list and refreshes every
 * row.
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
import com.calneno.model.CategoryItems

class NewArrivalBrandsAdapter(
    var mContext: Context,
    var categories: ArrayList<CategoryItems>,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<NewArrivalBrandsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_new_arrival_brands, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count comes straight from the current list, so an empty list shows no cards and
     * onBindView never receives an out-of-range position.
     */
    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(categories, position, onClickListener)
    }

    fun notifyDataSetChanged(categories: ArrayList<CategoryItems>) {
        this.categories = categories
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun onBindView(
            categories: ArrayList<CategoryItems>,
            position: Int,
            onClickListener: OnClickListener
        ) {
            itemView.findViewById<SimpleDraweeView>(R.id.ivCategory).loadImage(categories[position].imageUrl)
            itemView.findViewById<TextView>(R.id.tvCategoryName).text = categories[position].Category

            // The listener is set on every bind, so a recycled card's listener is replaced and
            // reports the list and position from its latest bind.
            itemView.findViewById<CardView>(R.id.cvNewArrivalContainer).setOnClickListener {
                onClickListener.onClick(categories, position)
            }
        }
    }


    interface OnClickListener {
        fun onClick(categories: ArrayList<CategoryItems>, position: Int)
    }


}
