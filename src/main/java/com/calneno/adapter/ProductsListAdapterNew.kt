/*
 * Shows a list of Products as RecyclerView rows and can add one trailing row with a load-more
 * progress bar. The from string picks the row layout when holders are created. The
 * isLoadMoreVisible flag sets the item count and decides whether the last position shows a product
 * or the progress row. Callers swap data with notifyDataSetChanged(from, products), which clears
 * the flag, or call showLoadMore to add the progress row; both redraw the whole list. Product rows
 * show prices with GST, an offer price when a discount is set, and send taps to OnClickListener.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.braladex.extension.displayPercentageValue
import com.braladex.extension.getGstValue
import com.braladex.extension.getPercentageValue
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.Products
import java.util.ArrayList

class ProductsListAdapterNew(
    var context: Context,
    var from: String,
    var products: ArrayList<Products>,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<ProductsListAdapterNew.ViewHolder>() {
    /**
     * Only showLoadMore sets this and only notifyDataSetChanged(from, products) clears it.
     */
    var isLoadMoreVisible = false

    /**
     * Both layouts must contain every id that bindView and showBottomProgress look up, because
     * both kinds of holder go through the same binding code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (from == "home") {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_product_list_new, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the load-more progress when it is visible
        return if (isLoadMoreVisible) products.size + 1 else products.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The extra row sits just past the last product: with 10 products and the flag set, the
        // count is 11 and position 10 gets the progress bar.
        if (isLoadMoreVisible && position == products.size)
            holder.showBottomProgress()
        else
            holder.bindView(context, onClickListener, products, position)
    }

    fun notifyDataSetChanged(from: String, products: ArrayList<Products>) {
        // New data clears the flag, so the progress row goes away when the next page arrives.
        this.isLoadMoreVisible = false
        this.from = from
        this.products = products
        notifyDataSetChanged()
    }

    fun showLoadMore() {
        isLoadMoreVisible = true
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(context: Context, onClickListener: OnClickListener, products: ArrayList<Products>, position: Int) {
            // A recycled holder may last have shown the progress row, so the card is restored and
            // the bar hidden before binding.
            itemView.findViewById<ProgressBar>(R.id.pbLoadMore).hide()
            itemView.findViewById<CardView>(R.id.cvContainer).show()

            // Show the offer price when any percentage or amount discount is set
            if ((products[position].percentage != null && products[position].percentage != 0.0)
                || (products[position].discountPercent != null && products[position].discountPercent!!.length > 0 && products[position].discountPercent!!.toDouble() != 0.0)
                || (products[position].amount != null && products[position].amount != 0.0)
                || (products[position].discountAmount != null && products[position].discountAmount!!.length > 0 && products[position].discountAmount!!.toDouble() != 0.0)
            ) {

                itemView.findViewById<TextView>(R.id.tvOffer).text =
                    products[position].displayPercentageValue()

                // The offer total is the discounted price plus that price's GST value, rounded to
                // 2 places with the currency symbol.
                products[position].price.getPercentageValue(products[position])
                    .plus(products[position].price.getPercentageValue(products[position]).getGstValue(products[position]))
                    .roundOffWithCurrencySymbol(2).apply {
                        itemView.findViewById<TextView>(R.id.tvTotalOfferPrice).text =
                            this
                    }

                itemView.findViewById<ConstraintLayout>(R.id.clTotalOffer).show()
                itemView.findViewById<View>(R.id.viewTotalStrike).show()
                itemView.findViewById<TextView>(R.id.tvOffer).show()

            } else {
                // Hiding in this branch stops a recycled row from keeping the previous product's
                // offer views.
                itemView.findViewById<ConstraintLayout>(R.id.clTotalOffer).hide()
                itemView.findViewById<View>(R.id.viewTotalStrike).hide()
                itemView.findViewById<TextView>(R.id.tvOffer).hide()
            }
            itemView.findViewById<TextView>(R.id.tvTotalPrice).text =
                products[position].price.plus(products[position].price.getGstValue(products[position])).roundOffWithCurrencySymbol(2)

            itemView.findViewById<SimpleDraweeView>(R.id.sdvProductImage)
                .loadImage(products[position].imageUrl)

            itemView.findViewById<TextView>(R.id.tvProductName).text = products[position].itemName
            itemView.findViewById<TextView>(R.id.tvKg).text = "per "+products[position].UOM

            // The listener captures the list and the position as they are at bind time.
            itemView.findViewById<CardView>(R.id.cvContainer).setOnClickListener {
                onClickListener.onClick(products, position)
            }

            itemView.findViewById<Button>(R.id.ivPlus).setOnClickListener {
                onClickListener.onClickAddToCart(products, position)
            }

            // This must run after the discount block because its else branch hides clTotalOffer
            // even when a discount showed it. The match is exact, so any value other than "Yes"
            // hides the prices.
            if (products[position].priceDisplay == "Yes") {
                itemView.findViewById<ConstraintLayout>(R.id.clTotalPrice).show()
                itemView.findViewById<TextView>(R.id.tvKg).show()
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.clTotalPrice).hide()
                itemView.findViewById<ConstraintLayout>(R.id.clTotalOffer).hide()
                itemView.findViewById<TextView>(R.id.tvKg).hide()
            }
        }

        /**
         * This reverses the first two steps of bindView, so one holder can switch between a
         * product row and the progress row.
         */
        fun showBottomProgress() {
            itemView.findViewById<ProgressBar>(R.id.pbLoadMore).show()
            itemView.findViewById<CardView>(R.id.cvContainer).hide()
        }
    }

    /**
     * Both callbacks receive the whole list and the tapped index, not the single product.
     */
    interface OnClickListener {
        fun onClick(products: ArrayList<Products>, position: Int)

        fun onClickAddToCart(products: ArrayList<Products>, position: Int)
    }

}
