/*
 * Sends a password change for an account and exposes the server's CommonResponseModel as LiveData,
 * with null standing for any failure.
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

class ChangePasswordViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Update Password
     */
    fun updatePassword(
        email: String, OldPwd: String, NewPwd: String): MutableLiveData<CommonResponseModel> {
        // A new LiveData is made per call, so each password attempt is observed separately and an
        // earlier attempt's result is never replayed.
        val passwordResponse = MutableLiveData<CommonResponseModel>()
        ApiServiceCall.updatePassword(email,OldPwd,NewPwd, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    passwordResponse.value = it
                },
                {

                    // A no-connectivity error also toasts its message. In both branches observers
                    // receive null rather than an error object.
                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        passwordResponse.value = null
                    } else {
                        passwordResponse.value = null
                    }
                }
            )
        return passwordResponse
    }


}
