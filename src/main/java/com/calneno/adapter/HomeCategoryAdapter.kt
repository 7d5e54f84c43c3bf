/*
 * Inflates item_home_product_list cards that carry no data of their own; binding only attaches a
 * click handler that reports the row position to the host's OnClickListener.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calneno.R
import kotlinx.android.synthetic.main.item_home_product_list.view.*

class HomeCategoryAdapter(
    var context: Context,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_home_product_list,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(onClickListener, position)
    }

    // The row count is fixed at ten and does not depend on any data, so positions passed to
    // onClick run from 0 to 9.
    override fun getItemCount(): Int {
        return 10
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(onClickListener: OnClickListener, position: Int) {
            itemView.cvContainer.setOnClickListener {
                onClickListener.onClick(position)
            }
        }
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
