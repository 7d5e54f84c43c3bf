package com.calneno.fragment

import android.content.Intent
import com.calneno.model.CategoriesModel
import java.io.Serializable

internal class HomeBannerCategoryExtra(private val categoriesModel: CategoriesModel) :
    (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // The cast picks the Serializable putExtra overload. It throws ClassCastException unless
        // CategoriesModel is Serializable.
        intent.putExtra("category", categoriesModel as Serializable)
    }
}
