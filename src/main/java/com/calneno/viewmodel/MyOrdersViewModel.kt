/*
 * Requests the open and closed order lists for an email and holds one shared LiveData for refresh
 * signals. Each request method returns a fresh LiveData at once and runs the call on a new
 * background thread. It sets the result on the main thread, with null standing for failure. The
 * class is open, and invoice-detail code builds on it.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.ClosedOrdersModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

open class MyOrdersViewModel(application: Application) : AccountBalanceViewModel(application) {
    /**
     * Unlike the per-call LiveData below, this single instance lasts as long as the view model.
     * Any code holding the view model observes and sets the same object. Nothing in this class
     * writes it.
     */
    val refreshOrdersObserver= MutableLiveData<String>()
    fun accessOpenOrders(email: String): MutableLiveData<ClosedOrdersModel> {
        val data = MutableLiveData<ClosedOrdersModel>()
        ApiServiceCall.accessOpenOrders(email, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, {
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                }
                data.value = null
            })
        return data
    }
    fun accessClosedOrders(email: String): MutableLiveData<ClosedOrdersModel> {
        val data = MutableLiveData<ClosedOrdersModel>()
        ApiServiceCall.accessClosedOrders(email, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, {
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                }
                data.value = null
            })
        return data
    }
}
