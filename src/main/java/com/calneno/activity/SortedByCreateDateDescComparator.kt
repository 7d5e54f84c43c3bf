/*
 * Sorts products by createDate, newest first, because the arguments to compareValues are swapped.
 */
package com.calneno.activity

import com.calneno.model.Products

import kotlin.comparisons.compareValues

class SortedByCreateDateDescComparator : Comparator<Products> {

	override fun compare(a: Products, b: Products): Int = compareValues(b.createDate, a.createDate)
}
