/*
 * Sorts products by price, lowest first, in the natural order that compareValues gives.
 */
package com.calneno.activity

import com.calneno.model.Products

import kotlin.comparisons.compareValues

class SortedByPriceComparator : Comparator<Products> {

	override fun compare(a: Products, b: Products): Int = compareValues(a.price, b.price)
}
