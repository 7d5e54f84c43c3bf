/*
 * Intent configurer that, when invoked, stores the given brand's category model as an extra.
 */
package com.calneno.fragment

import android.content.Intent
import com.calneno.model.CategoriesModel

internal class HomeNewArrivalBrandExtra(private val categoriesModel: CategoriesModel) :
    (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // The same "category" key as banners.
        intent.putExtra("category", categoriesModel)
    }
}
