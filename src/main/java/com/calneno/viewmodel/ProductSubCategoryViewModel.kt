/*
 * Extends ProductCategoryViewModel with sub-category and category-item requests, so one instance
 * also offers the category and product calls. Each method starts its own ApiServiceCall request on
 * a new thread, switches to the main thread and returns a fresh MutableLiveData. That LiveData
 * later holds the response, or null on failure.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.CategoryItemsModel
import com.calneno.model.ProductSubCategoriesModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * It represents - ProductSubCategoryViewModel class
 */

open class ProductSubCategoryViewModel(application: Application) : ProductCategoryViewModel(application) {

    /** API Access Sub categories */
    fun accessSubCategories(email: String,
                            ColumnNo: String, Category: String, ItmsGrpCod: String,
                            SubCategory1: String, SubCategory2: String, SubCategory3: String,
                            SubCategory4: String): MutableLiveData<ProductSubCategoriesModel> {
        val data = MutableLiveData<ProductSubCategoriesModel>()
        // The four sub-category levels are passed in order after ColumnNo, Category and
        // ItmsGrpCod, matching the argument order of ApiServiceCall.accessSubCategories.
        ApiServiceCall.accessSubCategories(
            email,
            ColumnNo,
            Category,
            ItmsGrpCod,
            SubCategory1,
            SubCategory2,
            SubCategory3,
            SubCategory4,
            webApiService
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                data.value = response
            }, {
                // Connectivity loss is the only error the user sees as a toast, and every error,
                // shown or not, leaves null as the value.
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                    data.value = null
                } else {
                    data.value = null
                }
            })
        return data
    }

    /** API Access Category Items */
    fun accessCategoryItems(email: String, Category: String, DBID: String): MutableLiveData<CategoryItemsModel> {
        // This holder is returned before the request ends, so a caller that reads value
        // immediately sees null until the response arrives.
        val data = MutableLiveData<CategoryItemsModel>()
        ApiServiceCall.accessCategoryItems(
            email,
            Category,
            DBID,
            webApiService
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                data.value = response
            }, {
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                    data.value = null
                } else {
                    data.value = null
                }
            })
        return data
    }
}
