/*
 * Shows a complaint's reply history as one item_complaints_replies row per ComplaintActivities
 * entry, each with the replier, the note text and the formatted creation date. It takes a
 * BaseActivity rather than a plain Context because binding reads the user's email from its
 * appPreferenceManager. notifyDataSetChanged(list) swaps the stored list and refreshes all rows.
 */
package com.calneno.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.braladex.extension.formatDate
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.viewmodel.ComplaintActivities
import kotlinx.android.synthetic.main.item_complaints_replies.view.*

import java.util.ArrayList

class ComplaintRepliesAdapter(
        var mContext: BaseActivity,
        var activities: ArrayList<ComplaintActivities>
) : RecyclerView.Adapter<ComplaintRepliesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_complaints_replies, parent, false))
    }

    override fun getItemCount(): Int {
        return activities.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(activities, position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(
                activities: ArrayList<ComplaintActivities>,
                position: Int
        ) {
            // A contact type of "MobileApp", compared ignoring case, is shown as the stored user
            // email; any other value, such as "Email", is shown as it is.
            itemView.tvReplier.text = if (activities[position].getCntctType().equals("MobileApp", true)) mContext.appPreferenceManager.userEmail else activities[position].getCntctType()
            itemView.tvReply.text = activities[position].getNotes()
            itemView.tvDateTime.text = activities[position].getCreateDate().formatDate()
        }
    }

    fun notifyDataSetChanged(activities: ArrayList<ComplaintActivities>) {
        this.activities = activities
        notifyDataSetChanged()
    }
}
