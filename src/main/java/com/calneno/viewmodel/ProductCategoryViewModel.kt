/*
 * Wraps each product-catalogue request from ApiServiceCall in a fresh MutableLiveData that is
 * returned at once and filled in later. Each request runs on a new background thread, and its
 * result is delivered on the Android main thread, so setting value directly is allowed. A
 * successful response is posted as it is, and any failure posts null. For the two product-list
 * requests, a no-connection failure also shows a toast with the exception message. No state is
 * shared between calls: every call starts its own request and returns its own LiveData.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.ProductCategoriesModel
import com.calneno.model.ProductListResponseModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * It represents - ProductCategoryViewModel class
 */

open class ProductCategoryViewModel(application: Application) : BaseViewModel(application) {

    /** API Access categories */
    fun accessCategories(email: String,
                         brand_id: String): MutableLiveData<ProductCategoriesModel> {
        // A new holder is made for each call, so two calls never share results. It stays empty
        // until the request finishes, so callers must observe it rather than read value right
        // away.
        val data = MutableLiveData<ProductCategoriesModel>()
        ApiServiceCall.accessCategories(
            email,
            brand_id,
            webApiService
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                data.value = response
            }, {
                // Every error, including loss of connectivity, ends as null here with no toast, so
                // observers must treat null as failure.
                data.value = null
            })
        return data
    }

    fun accessProducts(email: String,CategoryId:String,ItemPopular:String,ItemName:String,ItemGroup:String,DBID:String,SubCategory1:String,SubCategory2:String,SubCategory3:String,SubCategory4:String,ProductFrom:String,ProductTo:String,NewArrival: String): MutableLiveData<ProductListResponseModel> {
        val data = MutableLiveData<ProductListResponseModel>()
        ApiServiceCall.accessProducts(email,CategoryId,ItemPopular,ItemName,ItemGroup,DBID,SubCategory1,SubCategory2,SubCategory3,SubCategory4,ProductFrom,ProductTo,NewArrival,
            webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                data.value = response
            }, {
                // Only the no-connectivity case tells the user, but both branches post null, so
                // observers cannot tell the two failures apart.
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                    data.value = null
                } else {
                    data.value = null
                }
            })
        return data
    }



        /** API Access Products */
        fun accessFrequentProducts(email: String,CategoryId:String,ItemPopular:String,ItemName:String,ItemGroup:String,DBID:String,SubCategory1:String,SubCategory2:String,SubCategory3:String,SubCategory4:String,ProductFrom:String,ProductTo:String,NewArrival: String): MutableLiveData<ProductListResponseModel> {
            val data = MutableLiveData<ProductListResponseModel>()
            // Takes the same parameters and handles errors the same way as accessProducts, but the
            // request goes through accessProductsfrequent.
            ApiServiceCall.accessProductsfrequent(email,CategoryId,ItemPopular,ItemName,ItemGroup,DBID,SubCategory1,SubCategory2,SubCategory3,SubCategory4,ProductFrom,ProductTo,NewArrival,
                webApiService)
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
