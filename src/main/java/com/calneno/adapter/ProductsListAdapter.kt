/*
 * Shows products as cards in a RecyclerView, with an optional spinner row after the last product.
 * onCreateViewHolder picks a layout from the `from` string. onBindViewHolder sends each position
 * either to showBottomProgress for the extra trailing slot or to bindView, which fills the card
 * and passes clicks back through OnClickListener along with the list and position. The
 * isLoadMoreVisible flag is the shared state here: showLoadMore sets it, and getItemCount then
 * reports one more slot. The two-argument notifyDataSetChanged clears the flag while it swaps in
 * new data.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class ProductsListAdapter(
    var context: Context,
    var from: String,
    var products: ArrayList<Products>,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<ProductsListAdapter.ViewHolder>() {

    /**
     * When true, the adapter reports one position past the last product and binds that position as
     * a progress spinner instead of a card.
     */
    var isLoadMoreVisible = false

    interface OnClickListener {
        fun onClick(products: ArrayList<Products>, position: Int)
        fun onClickAddToCart(products: ArrayList<Products>, position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(
            context: Context,
            onClickListener: OnClickListener,
            products: ArrayList<Products>,
            position: Int
        ) {
            // A recycled holder that last showed the load-more row still has its card hidden and
            // its spinner showing, so every bind resets both views.
            itemView.findViewById<ProgressBar>(R.id.pbLoadMore).hide()
            itemView.findViewById<CardView>(R.id.cvContainer).show()

            // The offer block is hidden only when all four discount fields are null, empty or
            // zero. A string such as "0" parses to 0.0 and counts as zero, and any single nonzero
            // value selects the offer branch.
            when {
                // No percentage or amount discount of any kind: hide the offer price
                (products[position].percentage == null || products[position].percentage == 0.0)
                        && ((products[position].discountPercent == null || products[position].discountPercent!!.isEmpty() || products[position].discountPercent!!.toDouble() == 0.0))
                        && (products[position].amount == null || products[position].amount == 0.0)
                        && (products[position].discountAmount == null || products[position].discountAmount!!.isEmpty() || products[position].discountAmount!!.toDouble() == 0.0) -> {
                    itemView.findViewById<ConstraintLayout>(R.id.clTotalOffer).hide()
                    itemView.findViewById<View>(R.id.viewTotalStrike).hide()
                    itemView.findViewById<TextView>(R.id.tvOffer).hide()
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tvOffer).text =
                        products[position].displayPercentageValue()
                    // The offer price is the discounted price plus GST worked out on that
                    // discounted price, not GST on the original price.
                    val price = products[position].price.getPercentageValue(
                        products[position]
                    ) + products[position].price.getPercentageValue(
                        products[position]
                    ).getGstValue(products[position])
                    itemView.findViewById<TextView>(R.id.tvTotalOfferPrice).text =
                        price.roundOffWithCurrencySymbol(2)
                    itemView.findViewById<ConstraintLayout>(R.id.clTotalOffer).show()
                    itemView.findViewById<View>(R.id.viewTotalStrike).show()
                    itemView.findViewById<TextView>(R.id.tvOffer).show()
                }
            }

            // The full price is the undiscounted price plus its GST, shown with a currency symbol
            // and rounded to two decimal places.
            itemView.findViewById<TextView>(R.id.tvTotalPrice).text =
                (products[position].price.toDouble() + products[position].price.toDouble().getGstValue(
                    products[position]
                )).roundOffWithCurrencySymbol(2)
            itemView.findViewById<SimpleDraweeView>(R.id.sdvProductImage)
                .loadImage(products[position].imageUrl)
            itemView.findViewById<TextView>(R.id.tvProductName).text =
                products[position].itemName
            itemView.findViewById<TextView>(R.id.tvKg).text =
                "per " + products[position].uom
            // Both listeners are assigned again on every bind, so the position each one captures
            // matches the row now shown.
            itemView.findViewById<CardView>(R.id.cvContainer).setOnClickListener {
                onClickListener.onClick(products, position)
            }
            itemView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener {
                onClickListener.onClickAddToCart(products, position)
            }

            // Only the exact string "Yes" shows prices. Any other value also hides the offer
            // block, even if the discount branch above showed it.
            if (products[position].priceDisplay == "Yes") {
                itemView.findViewById<ConstraintLayout>(R.id.clTotalPrice).show()
                itemView.findViewById<TextView>(R.id.tvKg).show()
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.clTotalPrice).hide()
                itemView.findViewById<ConstraintLayout>(R.id.clTotalOffer).hide()
                itemView.findViewById<TextView>(R.id.tvKg).hide()
            }
        }

        fun showBottomProgress() {
            itemView.findViewById<ProgressBar>(R.id.pbLoadMore).show()
            itemView.findViewById<CardView>(R.id.cvContainer).hide()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every value other than "home" uses the standard layout. viewType is ignored, so the
        // spinner row reuses the product layout and only toggles views inside it.
        return if (from == "home") {
            ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_home_product_list, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return if (isLoadMoreVisible) {
            products.size + 1
        } else {
            products.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This position equals products.size only for the extra slot that getItemCount adds while
        // the flag is set.
        if (isLoadMoreVisible && position == products.size) {
            holder.showBottomProgress()
        } else {
            holder.bindView(context, onClickListener, products, position)
        }
    }

    /**
     * Clearing the flag before refreshing drops any spinner row, so the new list is shown without
     * one until showLoadMore is called again.
     */
    fun notifyDataSetChanged(from: String, products: ArrayList<Products>) {
        isLoadMoreVisible = false
        this.from = from
        this.products = products
        notifyDataSetChanged()
    }

    /**
     * Shows the trailing spinner by rebinding the whole list rather than inserting a single item.
     */
    fun showLoadMore() {
        isLoadMoreVisible = true
        notifyDataSetChanged()
    }
}
