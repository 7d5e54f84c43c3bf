/*
 * Shows a list of notification records, each as a read or unread row with text and an optional
 * image. A value containing an ItemCode tag is read as XML and turned into JSON, whose fields give
 * the message and image; any other value is shown as plain text. The adapter keeps a reference to
 * the list it is given, and each bind sends clicks back to the owner through OnClickListener with
 * the row's position.
 */
package com.calneno.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.braladex.extension.loadImage
import com.calneno.R
import com.calneno.model.NotificationsModel

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject
import org.json.XML

class NotificationsAdapter(
    val context: Context,
    private var notifications: ArrayList<NotificationsModel>,
    val onClickListener: OnClickListener
) :
    RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notifications, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binding is delegated to the holder, which reads the item straight from the shared list by
     * position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(notifications, position, context, onClickListener)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    /**
     * Replaces the whole list and redraws every row; the adapter keeps the caller's list object,
     * so later changes to that list show up on the next bind.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataSetChanged(notifications: ArrayList<NotificationsModel>) {
        this.notifications = notifications
        notifyDataSetChanged()
    }

    /**
     * Rows are recycled, so each branch below sets every colour, icon, text and visibility it
     * touches; otherwise a row would keep the state of the item it last showed.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            items: ArrayList<NotificationsModel>,
            position: Int,
            context: Context,
            onClickListener: OnClickListener
        ) {
            // Only the exact value "Y" counts as read and gets gray text with the read icon; any
            // other value, including lower case, is shown as unread in black.
            if (items[position].viewStatus == "Y") {
                view.findViewById<TextView>(R.id.tvNotification)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorGray))
                view.findViewById<ImageView>(R.id.ivIcon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_read_notification
                        )
                    )
            } else {
                view.findViewById<ImageView>(R.id.ivIcon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_receive_notification
                        )
                    )
                view.findViewById<TextView>(R.id.tvNotification)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorBlack))

            }
            // Only values containing the literal ItemCode tag are parsed as XML; all others skip
            // parsing entirely.
            if (items[position].value.contains("<ItemCode>")) {
                var xmlStringData = items[position].value
                val regex =
                    """\\u([0-9a-fA-F]+)""".toRegex()
                xmlStringData = regex.replace(xmlStringData, "&#x$1;")
                println("XMLData: $xmlStringData")
                var json: JSONObject? = null
                try {
                    json = XML.toJSONObject(xmlStringData)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // A value that fails to parse leaves json null and is shown as plain text.
                // org.json getString throws JSONException when a key is absent, so an XML payload
                // needs both "Picture" and "Message".
                var imgData = json?.getString("Picture") ?: ""
                if (imgData.isNotEmpty()) {
                    Log.e("notification_image", imgData)
                    view.findViewById<SimpleDraweeView>(R.id.imgNotification)
                        .loadImage(imgData)
                    view.findViewById<SimpleDraweeView>(R.id.imgNotification).visibility =
                        View.VISIBLE
                } else {
                    view.findViewById<SimpleDraweeView>(R.id.imgNotification).visibility =
                        View.GONE
                }
                // The "know more" link appears whenever parsing succeeded, even when there is no
                // picture.
                view.findViewById<TextView>(R.id.tvKnowMore).visibility =
                    if (json != null) View.VISIBLE else View.GONE
                view.findViewById<TextView>(R.id.tvNotification).text =
                    json?.getString("Message") ?: items[position].value
            } else {
                view.findViewById<TextView>(R.id.tvNotification).text = items[position].value
                view.findViewById<SimpleDraweeView>(R.id.imgNotification).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvKnowMore).visibility = View.GONE
            }

            // Listeners are set again on every bind, so each one replaces the previous holder's
            // listener and captures the position being bound now.
            view.findViewById<SimpleDraweeView>(R.id.imgNotification)
                .setOnClickListener {
                    onClickListener.onClickNoMore(position)
                }

            view.findViewById<TextView>(R.id.tvNotification).setOnClickListener {
                onClickListener.onClick(position)
            }
            view.findViewById<TextView>(R.id.tvKnowMore)
                .setOnClickListener { onClickListener.onClickNoMore(position) }
        }
    }

    interface OnClickListener {
        fun onClick(position: Int)
        fun onClickNoMore(position: Int)
    }

}
