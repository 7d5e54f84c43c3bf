/*
 * Sends a forgot-password request for an email and returns a new LiveData at once, before the
 * reply arrives. The request runs on a fresh background thread, and the result is set on the main
 * thread.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.CommonResponseModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ForgotPasswordViewModel(application: Application) : BaseViewModel(application) {
    fun accessForgotPassword(email: String): MutableLiveData<CommonResponseModel> {
        val data = MutableLiveData<CommonResponseModel>()
        ApiServiceCall.accessForgotPassword(email, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, {
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                }
                // Every error ends here as null, so observers must null-check. Only a connectivity
                // error also shows a toast first.
                data.value = null
            })
        return data
    }
}
