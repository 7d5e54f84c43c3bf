/*
 * Sorts products by price, highest first, because the arguments to compareValues are swapped.
 */
package com.calneno.activity

import com.calneno.model.Products

import kotlin.comparisons.compareValues

class SortedByPriceDescComparator : Comparator<Products> {

	override fun compare(a: Products, b: Products): Int = compareValues(b.price, a.price)
}
