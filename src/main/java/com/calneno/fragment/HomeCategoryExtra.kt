/*
 * Stores the list item at the given position under "category"; the index is looked up only when
 * invoked, and an out-of-range index throws then.
 */
package com.calneno.fragment

import android.content.Intent
import com.calneno.model.CategoriesModel

internal class HomeCategoryExtra(
    private val categories: ArrayList<CategoriesModel>,
    private val position: Int
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("category", categories[position])
    }
}
