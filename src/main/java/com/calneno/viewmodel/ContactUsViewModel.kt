/*
 * Sends a contact request with name, email, phone and description, and exposes the reply, a list
 * of CommonResponseModel, as LiveData.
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

class ContactUsViewModel (application:Application): BaseViewModel(application) {

    /**
     * Contact Us Request
     *
     */

    fun contactUsRequest(Name:String, Email:String, Phone:String, Description: String): MutableLiveData<ArrayList<CommonResponseModel>> {
        // Created per call, so each submission has its own LiveData and observers of a previous
        // submission are not updated.
        val contactUsResponse = MutableLiveData<ArrayList<CommonResponseModel>>()
        ApiServiceCall.contactUsRequest(Name,Email, Phone, Description, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    contactUsResponse.value = it
                },
                {

                    // Either failure path leaves null for observers. The connectivity case also
                    // shows the exception message as a toast.
                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        contactUsResponse.value = null
                    } else {
                        contactUsResponse.value = null
                    }
                }
            )
        return contactUsResponse
    }
}
