/*
 * Shows order lines or cart products in a RecyclerView, with the `from` value choosing the mode.
 * When `from` is "order_detail" or "order_confirmation", rows bind LineLevel entries from `items`.
 * Any other value binds Products from `cartItems`. Both modes inflate the same row layout, and
 * onBindViewHolder and getItemCount test the same condition, so the row count always matches the
 * list being bound. Image taps pass the row's item code to the OnItemClickListener, and the two
 * notify methods swap the backing list and redraw every row.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.braladex.extension.getPercentageValue
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.extension.invisible
import com.calneno.extension.show
import com.calneno.model.LineLevel
import com.calneno.model.Products
import kotlinx.android.synthetic.main.item_order_detail.view.*

class OrderDetailAdapter(private var items: ArrayList<LineLevel> ,val context: Context, var cartItems: ArrayList<Products> = ArrayList(),var onItemClickListener: OnItemClickListener,var from: String = "order_detail",var fromTab:String="closed") :
    RecyclerView.Adapter<OrderDetailAdapter.ViewHolder>() {

    // Supplied by the host screen, which receives the item code of the tapped row image.
    interface OnItemClickListener{
        fun onClickImage(itemCode: String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills an order-line row; `fromTab` only affects whether the open quantity is appended to
         * the product name.
         */
        fun onBindOrderDetail(items: ArrayList<LineLevel>,context: Context, position: Int,onItemClickListener: OnItemClickListener,from: String,fromTab: String) {
            itemView.sdvImage.loadImage(items[position].imageUrl)
            var name = items[position].itemName
            // The open quantity appears only on the "opened" tab, as a second line of the name
            // with the rounded quantity and its UOM.
            if (!items[position].openQuantity.isNullOrEmpty() && fromTab=="opened"){
                name+="\nOpen Quantity: "+items[position].openQuantity!!.toDouble().roundOffValue()+" ${items[position].UOM}"
            }
            itemView.tvProduct.text = name
            itemView.tvPrice.text = items[position].price.roundOffWithCurrencySymbol()
            var quantityText =
                items[position].quantity.roundOffValue() + " " + items[position].UOM
            // Show the chain length in the alternate unit when it is more than one
            if (!items[position].AltUOM.isNullOrEmpty() && items[position].chnLength.toDouble() !=0.0 && items[position].AltUOM != "Chainlink" && items[position].chnLength.toDouble().roundOffValue().toDouble()>1) {
                // The check uses the rounded chain length, so a value that rounds to 1 or less
                // adds no second line.
                quantityText+="\n(${items[position].chnLength.toDouble().roundOffValue()} ${items[position].AltUOM})"
            }
            itemView.tvQty.text = quantityText
            itemView.sdvImage.setOnClickListener {
                // Uses the position given to this bind; a null itemCode makes the `!!` throw when
                // the image is tapped.
                onItemClickListener.onClickImage(items[position].itemCode!!)
            }
            // Visibility is set explicitly because a recycled row may come from a cart bind that
            // made the price invisible.
            itemView.tvPrice.show()
        }
        fun onBindCartItems(cartItems: ArrayList<Products>,context: Context, position: Int,onItemClickListener: OnItemClickListener) {
            itemView.sdvImage.loadImage(cartItems[position].imageUrl)
            itemView.tvProduct.text = cartItems[position].itemName
            // Weight-based items: quantity and price are scaled by the base weight
            if (!cartItems[position].altUOM.isNullOrEmpty() && !cartItems[position].bWeight1.isNullOrEmpty() && cartItems[position].bWeight1.toDouble() != 0.0 && cartItems[position].altUOM != "Chainlink") {
                // For example, bWeight1 2.5 and quantity 4 show 10 in UOM with "(4 altUOM)" below
                // it, while a quantity that rounds to 1 or less shows only the weight line.
                if (cartItems[position].quantity!!.roundOffValue().toDouble() <=1f) {
                    itemView.tvQty.text =
                        (cartItems[position].bWeight1.toDouble() * cartItems[position].quantity!!)
                            .roundOffValue() + " " + cartItems[position].UOM
                }else{
                    itemView.tvQty.text = (cartItems[position].bWeight1.toDouble() * cartItems[position].quantity!!)
                        .roundOffValue() + " " + cartItems[position].UOM+"\n("+ cartItems[position].quantity!!
                        .roundOffValue() + " " + cartItems[position].altUOM+")"
                }
                // The line total is base weight times quantity times the price adjusted by
                // getPercentageValue; with the numbers above, that is 10 times the adjusted price.
                itemView.tvPrice.text = (cartItems[position].bWeight1.toDouble()*cartItems[position].quantity!!*cartItems[position].price.getPercentageValue(cartItems[position])).roundOffWithCurrencySymbol()
            } else {
                itemView.tvQty.text =
                    cartItems[position].quantity!!.roundOffValue() + " " + cartItems[position].UOM
                // For items without a weight, the total is quantity times the adjusted price, and
                // the quantity is shown in UOM alone.
                itemView.tvPrice.text = (cartItems[position].quantity!!*cartItems[position].price.getPercentageValue(cartItems[position])).roundOffWithCurrencySymbol()
            }
            if (cartItems[position].priceDisplay == "Yes"){
                itemView.tvPrice.show()
            }else{
                // Invisible rather than removed, so the row keeps its layout space when the
                // product's priceDisplay is not "Yes".
                itemView.tvPrice.invisible()
            }
            itemView.sdvImage.setOnClickListener {
                onItemClickListener.onClickImage(cartItems[position].itemCode)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_order_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (from == "order_detail" || from == "order_confirmation"){
            holder.onBindOrderDetail(items,context, position,onItemClickListener,from,fromTab)
        }else{
            holder.onBindCartItems(cartItems,context, position,onItemClickListener)
        }
    }

    // This must use the same test as onBindViewHolder, or positions would index past the end of
    // the list being bound.
    override fun getItemCount(): Int = if (from == "order_detail" || from == "order_confirmation") items.size else cartItems.size

    fun notifyOrderDetailDataSetChanged(items: ArrayList<LineLevel>){
        // The caller's list itself is stored, not copied, and the full refresh rebinds every row.
        this.items = items
        notifyDataSetChanged()
    }

    fun notifyCartDataSetChanged(cartItems: ArrayList<Products>){
        // Same as the order version, but it only affects what is shown when `from` selects cart
        // mode.
        this.cartItems= cartItems
        notifyDataSetChanged()
    }


}
