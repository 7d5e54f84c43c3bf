/*
 * Binds each cart Products entry to an item_cart row, showing its image, name, quantity text and a
 * computed line price. It also sends the row's minus, plus, delete, image and quantity taps back
 * to the host through OnClickListener, passing the whole list and the bound position.
 * onBindViewHolder hands the adapter's current cartItems to ViewHolder.bindView, which does all
 * the view work. The host owns the list: after changing it, the host passes it back through the
 * notifyDataSetChanged or notifyItemChanged overloads, so the stored reference and the rows
 * refresh together.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.braladex.extension.getGstValue
import com.braladex.extension.getPercentageValue
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffValue
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.activity.UpdateOrderActivity
import com.calneno.extension.hide
import com.calneno.extension.invisible
import com.calneno.extension.show
import com.calneno.model.Products
import kotlinx.android.synthetic.main.item_cart.view.*

import java.util.ArrayList

class CartItemAdapter(
        var context: Context,
        var cartItems: ArrayList<Products>,
        var onClickListener: OnClickListener
) : RecyclerView.Adapter<CartItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cartItems.size
    }

    override fun onBindViewHolder(holder: CartItemAdapter.ViewHolder, position: Int) {
        holder.bindView(cartItems, position, context, onClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(
                cartItems: ArrayList<Products>,
                position: Int,
                context: Context,
                onClickListener: OnClickListener
        ) {
            // Any exception while binding, such as a null quantity reaching a !! below, stops the
            // remaining steps for this row only; views set before that point keep their values and
            // the error is just printed.
            try {
                itemView.sdvProductImage.loadImage(cartItems[position].imageUrl)
                itemView.tvProductName.text = cartItems[position].itemName
                itemView.ivMinus.setOnClickListener {
                    onClickListener.onClickMinus(cartItems, position)
                }
                itemView.ivPlus.setOnClickListener {
                    onClickListener.onClickPlus(cartItems, position)
                }
                // The delete icon is hidden only when the adapter was built with an
                // UpdateOrderActivity as its context; any other host shows it.
                if (context is UpdateOrderActivity) {
                    itemView.ivDelete.hide()
                } else {
                    itemView.ivDelete.show()
                }
                itemView.ivDelete.setOnClickListener {
                    onClickListener.onClickDelete(cartItems, position)
                }
                itemView.sdvProductImage.setOnClickListener {
                    onClickListener.onClickProduct(cartItems, position)
                }
                itemView.tvQuantity.setOnClickListener {
                    onClickListener.onClickQuantity(cartItems, position)
                }
                // The unit price is the product's price run through getPercentageValue with the
                // product itself, and the GST amount comes from applying getGstValue to that same
                // adjusted price.
                val price: Double = cartItems[position].price.getPercentageValue(cartItems[position])
                val gst: Double = cartItems[position].price.getPercentageValue(cartItems[position]).getGstValue(cartItems[position])
                // total is the per-unit amount including GST; both display branches below multiply
                // it by the row's quantity.
                val total = price + gst
                // Weight-based display when an alternate unit with a non-zero weight is set
                if (!cartItems[position].altUOM.isNullOrEmpty() && !cartItems[position].bWeight1.isNullOrEmpty() && cartItems[position].bWeight1.toDouble() != 0.0) {
                    // Here the price scales by weight: with bWeight1 "0.5", quantity 2 and total
                    // 100, the weight line shows 0.5 × 2 = 1 in uom, the price is 1 × 100 = 100
                    // with the currency symbol at two places, and the quantity line uses altUOM.
                    itemView.tvUomQuantity.show()
                    itemView.tvUomQuantity.text = "${(cartItems[position].bWeight1.toDouble() * cartItems[position].quantity!!).roundOffValue()} ${cartItems[position].uom}"
                    itemView.tvPrice.text = ((cartItems[position].bWeight1.toDouble() * cartItems[position].quantity!!) * total).roundOffWithCurrencySymbol(2)
                    itemView.tvQuantity.text = "${cartItems[position].quantity!!.roundOffValue(3)} ${cartItems[position].altUOM}"
                } else {
                    // Without a usable alternate unit, quantity is shown in uom and the price is
                    // quantity × total, e.g. 3 × 40 = 120; the weight line is hidden.
                    itemView.tvQuantity.text = "${cartItems[position].quantity!!.roundOffValue(3)} ${cartItems[position].uom}"
                    itemView.tvPrice.text = (cartItems[position].quantity!! * total).roundOffWithCurrencySymbol(2)
                    itemView.tvUomQuantity.hide()
                }
                // Price visibility needs an exact, case-sensitive "Yes"; any other value,
                // including null, makes tvPrice invisible.
                if (cartItems[position].priceDisplay == "Yes") {
                    itemView.tvPrice.show()
                } else {
                    itemView.tvPrice.invisible()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each callback receives the adapter's list and the position captured when the row was bound,
     * so the host edits that list and then calls one of the notify overloads below.
     */
    interface OnClickListener {
        fun onClickMinus(cartItems: ArrayList<Products>, position: Int)
        fun onClickPlus(cartItems: ArrayList<Products>, position: Int)
        fun onClickDelete(cartItems: ArrayList<Products>, position: Int)
        fun onClickProduct(cartItems: ArrayList<Products>, position: Int)
        fun onClickQuantity(cartItems: ArrayList<Products>, position: Int)
    }

    /**
     * Replaces the stored list reference before a full refresh, so later binds and getItemCount
     * read the new list.
     */
    fun notifyDataSetChanged(cartItems: ArrayList<Products>) {
        this.cartItems = cartItems
        notifyDataSetChanged()
    }

    /**
     * Swaps the list but rebinds only the given row, so it suits changes that keep the list's size
     * and order.
     */
    fun notifyItemChanged(cartItems: ArrayList<Products>, position: Int) {
        this.cartItems = cartItems
        notifyItemChanged(position)
    }
}
