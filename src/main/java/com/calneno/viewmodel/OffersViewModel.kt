/*
 * Fetches offers for one item code within DBID for a user name and returns a new LiveData before
 * the reply arrives. The request runs on a new background thread. The result, or null on any
 * error, is set on the main thread, and a no-connectivity error also shows its message as a toast.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.OffersModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class OffersViewModel(application: Application) : BaseViewModel(application) {
    fun accessOffers(userName: String, DBID: String, itemCode: String): MutableLiveData<OffersModel> {
        val data = MutableLiveData<OffersModel>()
        ApiServiceCall.accessOffers(userName, DBID, itemCode, webApiService)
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
