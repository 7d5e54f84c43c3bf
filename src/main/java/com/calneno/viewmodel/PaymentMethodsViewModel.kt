/*
 * Adds order placement to the order-detail requests it inherits from OrderDetailViewModel.
 * placeOrder sends the sales order through ApiServiceCall on a new thread and returns a new
 * LiveData. That LiveData later holds the result, set on the main thread, or null after any error.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.PostSalesOrderModel
import com.calneno.model.PostSalesResultModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class PaymentMethodsViewModel(application: Application) : OrderDetailViewModel(application) {
    /**
     * Method called for Order Place
     */
    fun placeOrder(postSalesOrderModel: PostSalesOrderModel): MutableLiveData<PostSalesResultModel?> {
        val data = MutableLiveData<PostSalesResultModel?>()
        ApiServiceCall.postSalesOrder(postSalesOrderModel, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, { error ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    // Only a connectivity failure toasts its message; both error branches store
                    // null, so observers must treat null as a failed placement.
                    app.showToast(error.message)
                    data.value = null
                } else data.value = null
            })
        return data
    }
}
