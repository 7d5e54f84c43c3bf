/*
 * Lists complaints as item_complaints_list cards showing the problem type, customer, subject, date
 * and a coloured call status, and reports card taps to the host as a bare position through
 * OnClickListener. onBindViewHolder passes the current complaints list to ViewHolder.onBindView.
 * The host keeps the list in step by handing new data to notifyDataSetChanged(list), which swaps
 * the reference and rebinds every row.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.braladex.extension.showFormattedDate
import com.calneno.R
import com.calneno.viewmodel.Complaints
import kotlinx.android.synthetic.main.item_complaints_list.view.*

import java.util.ArrayList

class ComplaintsListAdapter(
        var mContext: Context,
        var complaints: ArrayList<Complaints>,
        var onClickListener: OnClickListener
) : RecyclerView.Adapter<ComplaintsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_complaints_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return complaints.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(complaints, position, onClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(
                complaints: ArrayList<Complaints>,
                position: Int,
                onClickListener: OnClickListener
        ) {
            itemView.tvStatus.text = complaints[position].getProblemTypeName()
            itemView.tvCustomer.text = complaints[position].getCustomerName()
            itemView.tvDescription.text = complaints[position].getSubject()
            itemView.tvDate.text = complaints[position].getCreateDate().showFormattedDate()
            // A "Closed" status in any case, e.g. "CLOSED", is relabelled "Resolved" in green;
            // every other status keeps its own text in blue. Both branches set the colour, so a
            // recycled row never carries over the previous one.
            var callStatus = complaints[position].getCallStatus()
            if (callStatus.equals("Closed", true)) {
                itemView.tvComplaintStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green))
                callStatus = "Resolved"
            } else {
                itemView.tvComplaintStatus.setTextColor(ContextCompat.getColor(mContext, R.color.blue))
            }
            itemView.tvComplaintStatus.text = callStatus
            // Only the position is reported, so the host looks up the complaint in its own list at
            // that index.
            itemView.cvContainer.setOnClickListener {
                onClickListener.onClick(position)
            }
        }
    }

    fun notifyDataSetChanged(complaints: ArrayList<Complaints>) {
        this.complaints = complaints
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
