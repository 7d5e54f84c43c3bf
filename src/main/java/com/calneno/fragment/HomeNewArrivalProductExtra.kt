/*
 * Stores the product at the given position under "product"; the Parcelable cast picks putExtra's
 * Parcelable overload and throws if the item isn't Parcelable.
 */
package com.calneno.fragment

import android.content.Intent
import android.os.Parcelable
import com.calneno.model.Products

internal class HomeNewArrivalProductExtra(
    private val products: ArrayList<Products>,
    private val position: Int
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("product", products[position] as Parcelable)
    }
}
