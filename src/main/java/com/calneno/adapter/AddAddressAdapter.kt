/*
 * Shows saved addresses as radio-button rows and checks the one whose formatted text equals
 * selectedId. Selection is matched by text, not by a key: both the value compared on bind and the
 * value reported on tap are the formatted address string. The adapter never changes selectedId on
 * tap, so the check moves only when new items and a new selectedId arrive through the two-argument
 * notifyDataSetChanged, which rebinds every row.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.getFormattedAddress
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.AddressModel
import kotlinx.android.synthetic.main.add_address_list_item.view.*

class AddAddressAdapter(
    val context: Context,
    private var items: ArrayList<AddressModel>,
    var selectedId: String,
    var onClickListener: OnClickListener
) :
    RecyclerView.Adapter<AddAddressAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.add_address_list_item, parent, false)
            )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(items, position, selectedId, onClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Overloads the framework's notifyDataSetChanged; list and selection are replaced together so
    // rows never bind against a selection meant for another list.
    fun notifyDataSetChanged(items: ArrayList<AddressModel>, selectedId: String) {
        this.items = items
        this.selectedId = selectedId
        this.notifyDataSetChanged()
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            items: ArrayList<AddressModel>,
            position: Int,
            selectedId: String,
            onClickListener: OnClickListener
        ) {

            var addressDetail = ""
            if (items[position].building.isNotEmpty()) {
                if (addressDetail.isEmpty()) {
                    addressDetail = items[position].building
                } else {
                    addressDetail = ", " + items[position].building
                }
            }

            if (items[position].streetNo.isNotEmpty()) {
                addressDetail = items[position].streetNo
            }

            if (items[position].block.isNotEmpty()) {
                if (addressDetail.isEmpty()) {
                    addressDetail = items[position].block
                } else {
                    addressDetail = items[position].block
                }
            }
            addressDetail = items[position].city

            view.rbAddress.text = items[position].getFormattedAddress()
            // The row is checked only when selectedId equals the formatted address exactly; any
            // other value leaves it unchecked.
            view.rbAddress.isChecked = selectedId == view.rbAddress.text
            // The address sent to the listener is read from the radio button when tapped, which is
            // the formatted text set just above.
            view.llContainer.setOnClickListener {
                onClickListener.onClick(items, position, view.rbAddress.text.toString())
            }

            // The divider is hidden under the last row only: with three items, position 2 hides it
            // and positions 0 and 1 show it.
            if (position == (items.size - 1)) view.viewLine.hide() else view.viewLine.show()

        }
    }

    // Gives the caller the list, the index and the formatted address, which is the value to pass
    // back as selectedId.
    interface OnClickListener {
        fun onClick(items: ArrayList<AddressModel>, position: Int, address: String)
    }


}
