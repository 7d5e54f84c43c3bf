/*
 * Intent configurer that, when invoked, stores the given category model under the "category"
 * extra.
 */
package com.calneno.fragment

import android.content.Intent
import com.calneno.model.CategoriesModel

internal class HomeBannerCategoryExtra(private val categoriesModel: CategoriesModel) :
    (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("category", categoriesModel)
    }
}
