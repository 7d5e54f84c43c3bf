/*
 * Binds a LinkedList of BrandsList items into item_home_brands_new rows showing the item's image
 * and BrandName, and reports taps on cvContainerHomeBrand through a single onClick callback with
 * the list and row index. The list comes from setBrands, which must be called before getItemCount
 * reads the lateinit field, and each call triggers a full rebind.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.loadImage
import com.calneno.R
import java.util.LinkedList
import kotlinx.android.synthetic.main.item_home_brands_new.view.*
import com.calneno.model.BrandsList

/**
 * Adapter Class to Display Brands
 */
class BrandsAdapterNew(var mContext: Context, var onClickListener: OnClickListener) :
    RecyclerView.Adapter<BrandsAdapterNew.ViewHolder>() {

    interface OnClickListener {
        fun onClick(brands_list: LinkedList<BrandsList>, position: Int)
    }

    private lateinit var brands_list: LinkedList<BrandsList>

    fun setBrands(brands_list: LinkedList<BrandsList>) {
        this.brands_list = brands_list
        notifyDataSetChanged();
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(
            brands_list: LinkedList<BrandsList>,
            position: Int,
            onClickListener: OnClickListener
        ) {

            itemView.ivBrand.loadImage(brands_list[position].ImageUrl)
            itemView.tvBrandName.text = brands_list[position].BrandName
            // position is captured when the row binds, so a tap reports the index from the latest
            // bind.
            itemView.cvContainerHomeBrand.setOnClickListener { onClickListener.onClick(brands_list, position) }
        }
    }

    /**
     * attachToRoot is false since RecyclerView attaches the row view itself, while parent still
     * supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_home_brands_new, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return brands_list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(brands_list, position, onClickListener)
    }
}
