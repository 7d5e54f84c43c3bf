/*
 * Shows a list of SlapList offer tiers as table rows in a RecyclerView, with position 0 styled as
 * a bold header row. onCreateViewHolder inflates item_suboffers, and onBindViewHolder hands the
 * item at that position, the adapter's context and its listener to ViewHolder.bindView, which does
 * all text and style work. Header rows show their fields raw, while other rows show a numeric
 * quantity range, a currency amount for "Rs" offers and the UOM. Because holders are recycled
 * between header and data rows, each bind resets colors, typeface, background and the top divider.
 */
package com.calneno.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.bigDecimalData
import com.braladex.extension.roundOffAmount
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.SlapList
import java.util.LinkedList

class SubOffersAdapter(
    var context: Context,
    var slap_list: LinkedList<SlapList>,
    var onClickListener: OnClickListener
) :
    RecyclerView.Adapter<SubOffersAdapter.ViewHolder>() {
    /**
     * Callback taking a String; the adapter holds one instance and passes it to every bindView
     * call.
     */
    interface OnClickListener {
        fun onClick(image: String)
    }

    // Gets the number of items in the list
    override fun getItemCount(): Int {
        // Reads the live list size, so changes to slap_list show only after the adapter is
        // notified.
        return slap_list.size
    }// Return a new holder instance

    // Inflate the custom layout
    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_suboffers, parent, false)

        return ViewHolder(view)
    }


    // Involves populating data into the item through holder
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Populate data
        val slap_data = slap_list[position]
        viewHolder.bindView(slap_data, position,context,onClickListener)

    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Works in three steps: style and fill the offer column, fill the offer-amount column,
         * then set the divider and UOM. The first step can return early, which skips the later
         * steps.
         */
        fun bindView(slap_data: SlapList, position: Int, context: Context, onClickListener: OnClickListener
        ) {
            // Set item views based on views and data model
            if (position == 0) {
                // If header styling throws, the method returns, leaving the amount, divider and
                // UOM as the recycled view last had them.
                try {
                    // The header shows from_Qty as-is, with no number formatting.
                    itemView.findViewById<TextView>(R.id.tv_offer).text = "" + slap_data.from_Qty
                    itemView.findViewById<TableLayout>(R.id.lyt_table).setBackgroundColor(
                        context.getResources()
                            .getColor(R.color.colorSpinnerLightGray)
                    )
                    itemView.findViewById<TextView>(R.id.tv_offer).setTextColor(Color.BLACK)
                    itemView.findViewById<TextView>(R.id.tv_slapname).setTextColor(Color.BLACK)
                    itemView.findViewById<TextView>(R.id.tv_uomoffer).setTextColor(Color.BLACK)
                    itemView.findViewById<TextView>(R.id.tv_offer)
                        .setTypeface(null, Typeface.BOLD)
                    itemView.findViewById<TextView>(R.id.tv_slapname)
                        .setTypeface(null, Typeface.BOLD)
                    itemView.findViewById<TextView>(R.id.tv_uomoffer)
                        .setTypeface(null, Typeface.BOLD)


                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("Exception11:", e.message.toString())
                    return
                }
            } else {
                // A recycled header row loses its header look.
                itemView.findViewById<TableLayout>(R.id.lyt_table).setBackgroundColor(Color.TRANSPARENT)
                for (id in listOf(R.id.tv_offer, R.id.tv_slapname, R.id.tv_uomoffer)) {
                    itemView.findViewById<TextView>(id).setTextColor(context.getResources().getColor(R.color.colorGray))
                    itemView.findViewById<TextView>(id).setTypeface(null, Typeface.NORMAL)
                }
                try {
                    // A null or empty to_Qty marks an open-ended tier, so only from_Qty is shown.
                    if (slap_data.to_Qty.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tv_offer).text = slap_data.from_Qty
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_offer).text = bigDecimalData(
                            slap_data.from_Qty.toDouble().roundOffAmount(
                                0
                            ).toString()
                        ) + " to " + bigDecimalData(
                            slap_data.to_Qty.toDouble().roundOffAmount(
                                0
                            ).toString()
                        )
                    }

                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                        // Fallback joins the raw strings, so "ten" and "20" show as "ten to 20".
                        itemView.findViewById<TextView>(R.id.tv_offer).text =
                            slap_data.from_Qty + " to " + slap_data.to_Qty
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("Exception11:", e.message.toString())
                        return
                    }
                }
            }
            // Shared by header and data rows; a failure here stops the remaining assignments but
            // does not return.
            try {
                if (position == 0){
                    itemView.findViewById<TextView>(R.id.tv_slapname).text = "" + slap_data.offer
                }else  {
                    // Only "Rs" offers get the currency symbol with 4 decimals; other formats leave
                    // tv_slapname blank.
                    if (slap_data.Format.equals("Rs")){
                        // The check is case-sensitive, so only an exact "Rs" matches. An offer
                        // that doesn't parse as a number throws, so the UOM line below is never
                        // reached.
                        itemView.findViewById<TextView>(R.id.tv_slapname).text = ""+slap_data.offer.toDouble().roundOffWithCurrencySymbol(4)
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_slapname).text = ""
                    }
                }

                // Both branches are needed because a recycled header holder would otherwise keep
                // its divider visible.
                if (position == 0) {
                    val viewTop = itemView.findViewById<View>(R.id.view1)
                    viewTop.show()
                }else{
                    val viewTop = itemView.findViewById<View>(R.id.view1)
                    viewTop.hide()
                }
                // The UOM is set on every row, header included.
                itemView.findViewById<TextView>(R.id.tv_uomoffer).text = slap_data.UOM
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Exception11:", e.message.toString())
            }

        }
    }

}
