/*
 * Shows a list of offers, each with a name, a description and a "View Details" link that reports
 * its position through OnClickListener. The list starts empty and is swapped in whole by
 * setOffers, which redraws every row.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.OfferList

import java.util.LinkedList

class OffersAdapter(var mContext : Context,var onClickListener: OnClickListener) : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {
    var offers_list = LinkedList<OfferList>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_offers, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offers_list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val offer = offers_list[position]
        holder.onBindView(offer, position, onClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun onBindView(
            offer: OfferList,
            position: Int,
            onClickListener: OnClickListener
        ) {
            itemView.findViewById<TextView>(R.id.tv_offername).text = offer.offerName
            itemView.findViewById<TextView>(R.id.tv_offerDesc).text = offer.offerDesc
            itemView.findViewById<TextView>(R.id.tv_offerCode).text = offer.offerCode
            // The offer code text is filled in but then hidden with hide().
            itemView.findViewById<TextView>(R.id.tv_offerCode).hide()


            itemView.findViewById<TextView>(R.id.tv_offerSize).text = "View Details"

            // The details link is shown when the offer has at least one entry in slapList or has a
            // non-empty image; otherwise it is made INVISIBLE, which keeps its space in the layout
            // rather than collapsing it.
            if(offer.slapList.size > 0) {

                itemView.findViewById<TextView>(R.id.tv_offerSize).show()
            } else {
                if (offer.image.isNullOrEmpty()){
                    itemView.findViewById<TextView>(R.id.tv_offerSize).visibility = View.INVISIBLE
                } else {
                    (itemView.findViewById<TextView>(R.id.tv_offerSize)).show()
                }
            }


            // The position is captured when the row is bound, so the listener reports the row's
            // index as of the most recent bind.
            itemView.findViewById<TextView>(R.id.tv_offerSize).setOnClickListener {
                onClickListener.onClick(position)
            }
        }
    }

    /**
     * The adapter keeps the caller's list rather than a copy, so later changes to it show up on
     * the next redraw.
     */
    fun setOffers(offers_list: LinkedList<OfferList>){
        this.offers_list = offers_list
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onClick(position : Int)
    }
}
