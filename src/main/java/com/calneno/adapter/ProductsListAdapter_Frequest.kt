/*
 * Lists products in a RecyclerView, with an optional extra last row that shows only a loading
 * spinner. The from value picks the row layout, and each row shows the product's name, image,
 * unit, total price with GST, and an offer price when any discount field is set. showLoadMore adds
 * the spinner row. notifyDataSetChanged(from, products) swaps in new data and removes that row.
 * Row and add-to-cart taps go to the OnClickListener along with the list and the position.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.displayPercentageValue
import com.braladex.extension.getGstValue
import com.braladex.extension.getPercentageValue
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.Products
import kotlinx.android.synthetic.main.item_product_list.view.*
import java.util.ArrayList

class ProductsListAdapter_Frequest(
    var context: Context,
    var from:String,
    var products: ArrayList<Products>,
    var onClickListener: OnClickListener
) :
    RecyclerView.Adapter<ProductsListAdapter_Frequest.ViewHolder>() {

    /**
     * When true, getItemCount reports one row more than products.size, and that last position is
     * drawn as the spinner row.
     */
    var isLoadMoreVisible = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductsListAdapter_Frequest.ViewHolder {
        // Only the exact string "home" picks the home layout; any other value picks the standard
        // product row.
        val view = if(from.equals("home")){
            LayoutInflater.from(context).inflate(R.layout.item_home_product_list, parent, false)
        }else{
            LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false)
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, with 10 products and the spinner on, there are 11 rows and position 10 is
        // the spinner row.
        return if (isLoadMoreVisible) {
            products.size + 1
        } else {
            products.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (isLoadMoreVisible && position == products.size) {
            holder.showBottomProgress()
        } else {
            holder.bindView(context, onClickListener, products, position)
        }
    }

    fun notifyDataSetChanged(from: String, products: ArrayList<Products>) {
        // Clearing the flag before notifying makes a fresh list drop any spinner row left from an
        // earlier showLoadMore call.
        isLoadMoreVisible = false
        this.from = from
        this.products = products
        this.notifyDataSetChanged()
    }

    fun showLoadMore() {
        isLoadMoreVisible = true
        notifyDataSetChanged()
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun showBottomProgress() {
            itemView.pbLoadMore.show()
            itemView.cvContainer.hide()
        }

        fun bindView(
            context: Context,
            onClickListener: OnClickListener,
            products: ArrayList<Products>,
            position: Int
        ) {
            // A recycled holder may last have shown the spinner row, so bindView must hide the
            // spinner and show the card again.
            itemView.pbLoadMore.hide()
            itemView.cvContainer.show()

            // The offer block is hidden only when all four discount fields are null, empty or
            // zero. For example, percentage 0.0, discountPercent "0", amount null and
            // discountAmount "" hides it.
            if ((products.get(position).percentage.equals(null) || products.get(position).percentage.equals(0.0)) &&
                (products.get(position).discountPercent.isNullOrEmpty() || products[position].discountPercent!!.toDouble().equals(0.0))&&
                (products.get(position).amount.equals(null) || products.get(position).amount.equals(0.0)) &&
                (products[position].discountAmount.isNullOrEmpty() || products[position].discountAmount!!.toDouble().equals(0.0))){
                itemView.clTotalOffer.hide()
                itemView.viewTotalStrike.hide()
                itemView.tvOffer.hide()
            } else {
                itemView.tvOffer.text = products[position].displayPercentageValue()
                // The offer total is the value from getPercentageValue plus GST worked out on that
                // same value, rounded to two decimals with a currency symbol.
                itemView.tvTotalOfferPrice.text = (products[position].price!!.getPercentageValue(products[position]) + products[position].price!!.getPercentageValue(products[position]).getGstValue(products[position])).roundOffWithCurrencySymbol(2)
                itemView.clTotalOffer.show()
                itemView.viewTotalStrike.show()
                itemView.tvOffer.show()
            }

            // The full price plus its own GST is always set here. When an offer is shown, the
            // strike view is drawn over it.
            itemView.tvTotalPrice.text = (products[position].price!! + products[position].price!!.getGstValue(products[position])).roundOffWithCurrencySymbol(2)

            itemView.sdvProductImage.loadImage(products.get(position).imageUrl)

            itemView.tvProductName.text = products.get(position).itemName
            itemView.tvKg.text = "per ${products.get(position).uom}"

            // Listeners are set again on every bind, so a recycled holder reports the list and
            // position it shows now.
            itemView.cvContainer.setOnClickListener {
                onClickListener.onClick1(products,position)
            }
            itemView.ivPlus.setOnClickListener {
                onClickListener.onClickAddToCart(products, position)
            }

            //Handling Price Display
            if(products.get(position).priceDisplay.equals("Yes")){
                itemView.clTotalPrice.show()
                itemView.tvKg.show()
            }else{
                // This runs after the offer block, so a product whose priceDisplay is not "Yes"
                // also hides any offer price set above.
                itemView.clTotalPrice.hide()
                itemView.clTotalOffer.hide()
                itemView.tvKg.hide()
            }
        }
    }

    interface OnClickListener {
        fun onClick1(products: ArrayList<Products>, position: Int)
        fun onClickAddToCart(products: ArrayList<Products>, position: Int)
    }
}
