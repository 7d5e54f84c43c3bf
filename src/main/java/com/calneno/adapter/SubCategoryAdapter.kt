/*
 * Shows sub-category names as checkable items, and the item whose text equals
 * selectedSubCategoryCategory is checked. With three or fewer names, each item gets an equal share
 * of the screen width, fixed when its holder is created. Taps report only the position.
 * notifyDataSetChanged(selected, list) swaps in both values and redraws.
 */
package com.calneno.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.calneno.R
import kotlinx.android.synthetic.main.item_subcategory.view.*
import java.util.ArrayList

class SubCategoryAdapter(
    val context: Context,
    var selectedSubCategoryCategory: String,
    var categories: ArrayList<String>,
    val onClickListener: OnClickListener
) : RecyclerView.Adapter<SubCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_subcategory, parent, false)
        val viewHolder = ViewHolder(itemView)

        // Width is fixed when the holder is created. The view type below keys holders on it, so
        // after notifyDataSetChanged with another list size no holder of the old width is reused.
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // For example, a 1080-pixel-wide display with 3 categories gives each item 360 pixels.
        // With 4 or more, the layout's own width is kept.
        val width = displayMetrics.widthPixels
        // With few categories, split the screen width evenly between them
        if (categories.size <= 3) {
            viewHolder.itemView.layoutParams = RecyclerView.LayoutParams(width / categories.size, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(selectedSubCategoryCategory, categories, position, context, onClickListener)
    }

    override fun getItemCount() = categories.size

    /**
     * For example, 2 categories give view type 2 and 5 categories give type 0, so changing the
     * count from 2 to 3 stops old 540-pixel holders from being reused.
     */
    override fun getItemViewType(position: Int) = if (categories.size <= 3) categories.size else 0

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            selectedSubCategoryCategory: String,
            items: ArrayList<String>,
            position: Int,
            context: Context,
            onClickListener: OnClickListener
        ) {
            // The check is plain string equality, so if the name occurs twice, both copies are
            // shown checked.
            view.cbSubCategory.isChecked = selectedSubCategoryCategory.equals(items[position])
            view.cbSubCategory.setText(items[position])

            // The lambda keeps the position from bind time. The caller must look up the name in
            // its own list.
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
