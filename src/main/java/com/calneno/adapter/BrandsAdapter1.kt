/*
 * Binds a LinkedList of BrandsList items into item_home_brands1 rows, each showing the item's
 * image and BrandName, and passes taps on cvContainer to OnClickListener.onClick with the list and
 * row index. setBrands must run before the RecyclerView calls getItemCount, because brands_list is
 * lateinit; it keeps a reference to the list and rebinds every row.
 */
package com.calneno.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.loadImage
import com.calneno.R
import java.util.LinkedList
import kotlinx.android.synthetic.main.item_home_brands1.view.*
import com.calneno.model.BrandsList

/**
 * Adapter Class to Display Brands
 */
class BrandsAdapter1(var mContext: Context, var onClickListener: OnClickListener) :
    RecyclerView.Adapter<BrandsAdapter1.ViewHolder>() {

    interface OnClickListener {
        fun onClick(brands_list: LinkedList<BrandsList>, position: Int)
        fun onClickAddToCart(brands_list: LinkedList<BrandsList>, position: Int)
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
            // Logs each bound BrandName at error level on every bind.
            Log.e("brand_name", brands_list[position].BrandName)
            // The lambda captures position at bind time; the notifyDataSetChanged in setBrands
            // rebinds rows so the captured index matches the new list.
            itemView.cvContainer.setOnClickListener { onClickListener.onClick(brands_list, position) }
        }
    }

    /**
     * attachToRoot is false since RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_home_brands1, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return brands_list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(brands_list, position, onClickListener)
    }
}
