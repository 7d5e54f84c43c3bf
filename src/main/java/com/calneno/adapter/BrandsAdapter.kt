/*
 * Binds a LinkedList of BrandsList items into item_home_brands rows and forwards row taps and
 * plus-button taps to an OnClickListener. setBrands stores the list and triggers a full rebind,
 * and onBindViewHolder hands the list, position and listener to ViewHolder.onBindView. A row with
 * a nonzero Price is drawn as a priced product row with a total, an optional offer total and a
 * cart button. Any other row is a plain label showing BrandName in tvCategoryName.
 */
package com.calneno.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.displayPercentageValue
import com.braladex.extension.getGstValue1
import com.braladex.extension.getPercentageValue1
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffWithCurrencySymbol1
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import java.util.LinkedList
import kotlinx.android.synthetic.main.item_home_brands.view.*
import com.calneno.model.BrandsList

/**
 * Adapter Class to Display Brands
 */
class BrandsAdapter(var mContext: Context, var onClickListener: OnClickListener) :
    RecyclerView.Adapter<BrandsAdapter.ViewHolder>() {

    /**
     * Callbacks get the whole list plus the row index rather than the item, so the implementor
     * looks up brands_list[position] itself.
     */
    interface OnClickListener {
        fun onClick(brands_list: LinkedList<BrandsList>, position: Int)
        fun onClickAddToCart(brands_list: LinkedList<BrandsList>, position: Int)
    }

    /**
     * Must be set through setBrands before the RecyclerView calls getItemCount, or reading this
     * lateinit field throws UninitializedPropertyAccessException.
     */
    private lateinit var brands_list: LinkedList<BrandsList>

    /**
     * Keeps a reference to the passed list and rebinds every row; click lambdas capture position
     * at bind time, so this rebind keeps them in step with the new list.
     */
    fun setBrands(brands_list: LinkedList<BrandsList>) {
        this.brands_list = brands_list
        notifyDataSetChanged();
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView(
            brands_list: LinkedList<BrandsList>,
            position: Int,
            onClickListener: OnClickListener
        ) {

            itemView.ivBrand.loadImage(brands_list[position].ImageUrl)
            itemView.tvBrandName.text = brands_list[position].BrandName
            Log.e("brand_name", brands_list[position].BrandName)
            itemView.cvContainer1.setOnClickListener { onClickListener.onClick(brands_list, position) }

            // A null or 0.0 Price sends the row to the else branch, which renders it as a
            // name-only label.
            if(brands_list[position].Price != null && brands_list[position].Price != 0.0) {
                // The offer price is shown only when some discount applies
                if((brands_list[position].Percentage != null && brands_list[position].Percentage != 0.0) || (brands_list[position].DiscountPercent?.isNotEmpty() == true && brands_list[position].DiscountPercent?.toDouble() != 0.0) || (brands_list[position].Amount != null && brands_list[position].Amount != 0.0) || (brands_list[position].DiscountAmount?.isNotEmpty() == true && brands_list[position].DiscountAmount?.toDouble() != 0.0)){
                    itemView.tvOffer.text= brands_list[position].displayPercentageValue()
                    var offerPrice = brands_list[position].Price?.let { it.getPercentageValue1(
                        brands_list[position]) }
                    // getGstValue1 is applied to the result of getPercentageValue1, not to Price,
                    // so this figure follows the offer price.
                    val offerGstAmount = brands_list[position].Price?.let {
                        it.getPercentageValue1(
                            brands_list[position])?.let {
                            it.getGstValue1(
                                brands_list[position]
                            )
                        }
                    }
                    // Example: offerPrice 90.0 and offerGstAmount 4.5 pass 94.5 to
                    // roundOffWithCurrencySymbol1(2); a null offerGstAmount with a non-null
                    // offerPrice throws at the !! operator.
                    if(offerPrice!=null) itemView.tvTotalOfferPrice.text = (offerPrice + offerGstAmount!!).roundOffWithCurrencySymbol1(2)

                    itemView.clTotalOffer.show()
                    itemView.viewTotalStrike.show()
                    itemView.tvOffer.show()
                }else{
                    itemView.clTotalOffer.hide()
                    itemView.viewTotalStrike.hide()
                    itemView.tvOffer.hide()
                }
                val totalPrice = brands_list[position].Price
                // Same pattern as the offer total but on Price itself, e.g. 100.0 plus a
                // getGstValue1 result of 5.0 gives 105.0 before formatting.
                val gst_amount = brands_list[position].Price?.let { it.getGstValue1(brands_list[position]) }
                if (totalPrice != null) itemView.tvTotalPrice1.text = (totalPrice + gst_amount!!).roundOffWithCurrencySymbol1(2)

                itemView.ivBrand.loadImage(brands_list[position].ImageUrl)
                // In priced rows the BrandName set at the top is replaced by ItemName.
                itemView.tvBrandName.text = brands_list[position].ItemName
                itemView.tvKg.text = "per ${brands_list[position].UOM}"
                itemView.cvContainer1.setOnClickListener { onClickListener.onClick(brands_list, position) }
                itemView.ivPlus.setOnClickListener {
                    onClickListener.onClickAddToCart(
                        brands_list,
                        position
                    )
                }

                // Runs after the offer block, so any PriceDisplay other than exactly "Yes" hides
                // the offer container even when a discount made it visible.
                if (brands_list[position].PriceDisplay == "Yes") {
                    itemView.clTotalPrice.show()
                    itemView.tvKg.show()
                } else {
                    itemView.clTotalPrice.hide()
                    itemView.clTotalOffer.hide()
                    itemView.tvKg.hide()
                }


                // Rows are recycled, so each branch sets the visibility of both name views and of
                // the price and cart views.
                itemView.tvCategoryName.hide()
                itemView.tvBrandName.show()
                itemView.tvTotalPrice1.show()
                itemView.tvTotalOfferPrice.show()
                itemView.ivPlus.show()
            }else{
                // Hides every price, offer and cart view so a recycled priced row stops showing
                // them, then puts BrandName in tvCategoryName instead of tvBrandName.
                itemView.tvTotalPrice1.hide()
                itemView.tvTotalOfferPrice.hide()
                itemView.ivPlus.hide()
                itemView.tvOffer.hide()
                itemView.clTotalPrice.hide()
                itemView.clTotalOffer.hide()
                itemView.tvKg.hide()

                itemView.tvCategoryName.show()
                itemView.tvCategoryName.text = brands_list[position].BrandName
                itemView.tvBrandName.hide()
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself; parent is passed so the
     * layout params of item_home_brands apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_home_brands, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return brands_list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(brands_list, position, onClickListener)
    }
}
