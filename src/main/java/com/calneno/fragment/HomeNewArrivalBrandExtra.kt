package com.calneno.fragment

import android.content.Intent
import com.calneno.model.CategoriesModel
import java.io.Serializable

internal class HomeNewArrivalBrandExtra(private val categoriesModel: CategoriesModel) :
    (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // The cast picks the Serializable putExtra overload, under the same "category" key as
        // banners.
        intent.putExtra("category", categoriesModel as Serializable)
    }
}
