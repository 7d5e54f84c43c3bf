/*
 * Shows category names as checkable items in a RecyclerView, and the item whose text equals
 * selectedSubCategoryCategory is checked. notifyDataSetChanged(selected, list) swaps in the
 * selection and the list, then redraws every row. A tap on an item's container reports only its
 * position to the OnClickListener.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calneno.R
import kotlinx.android.synthetic.main.item_subcategory_categories.view.*
import java.util.ArrayList

class SubCategoryCategoryAdapter(
    val context: Context,
    var selectedSubCategoryCategory: String,
    var categories: ArrayList<String>,
    val onClickListener: OnClickListener
) : RecyclerView.Adapter<SubCategoryCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_subcategory_categories, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(selectedSubCategoryCategory, categories, position, context, onClickListener)
    }

    override fun getItemCount() = categories.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            selectedSubCategoryCategory: String,
            items: ArrayList<String>,
            position: Int,
            context: Context,
            onClickListener: OnClickListener
        ) {
            // Matching is exact string equality, so an empty selection string checks only an empty
            // name.
            view.cbSubCategory.isChecked = selectedSubCategoryCategory.equals(items[position])
            view.cbSubCategory.setText(items[position])

            // The listener is set again on each bind, so a recycled holder reports its current
            // position.
            view.cvContainer.setOnClickListener {
                onClickListener.onClick(position)
            }
        }
    }

    fun notifyDataSetChanged(selectedSubCategoryCategory: String, categories: ArrayList<String>) {
        this.selectedSubCategoryCategory = selectedSubCategoryCategory
        this.categories = categories
        this.notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
