/*
 * Fetches the images for one item code through ApiServiceCall and hands them back in a new
 * MutableLiveData. The value is filled in once the request, run on a new thread and observed on
 * the main thread, completes.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.ProductListResponseModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * It represents - ProductDetailViewModel class
 */

class ProductDetailViewModel(application: Application) : BaseViewModel(application) {

    fun accessProductImages(UserName: String, DBID: String, ItemCode: String): MutableLiveData<ProductListResponseModel> {
        val data = MutableLiveData<ProductListResponseModel>()
        ApiServiceCall.accessProductImages(UserName, DBID, ItemCode,
            webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                data.value = response
            }, {
                // A no-connection error shows its message as a toast, while any other error posts
                // null silently, so null in observers means failure either way.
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
