/*
 * Sorts products by itemPopular, highest first, because the arguments to compareValues are
 * swapped.
 */
package com.calneno.activity

import com.calneno.model.Products

import kotlin.comparisons.compareValues

class SortedByItemPopularDescComparator : Comparator<Products> {

	override fun compare(a: Products, b: Products): Int = compareValues(b.itemPopular, a.itemPopular)
}
