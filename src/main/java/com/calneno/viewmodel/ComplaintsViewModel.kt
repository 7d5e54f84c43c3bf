/*
 * Fetches complaints for an email and call id and exposes the ComplaintsListModel as LiveData,
 * with null on failure. The class is open and extends OrderDetailViewModel, so subclasses such as
 * ComplaintDetailViewModel get this call plus all OrderDetailViewModel members.
 */
package com.calneno.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.braladex.extension.showToast
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

open class ComplaintsViewModel (application: Application): OrderDetailViewModel(application) {

    /**
     * Complaints List Response
     **/
    fun accessComplaints(email:String, callId:String): MutableLiveData<ComplaintsListModel> {
        val complaintsResponse = MutableLiveData<ComplaintsListModel>()
        // Runs on a new thread and returns to the main thread, as required before setting
        // LiveData.value. The LiveData is returned empty and filled later.
        ApiServiceCall.accessComplaints(email, callId,webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    complaintsResponse.value = it
                },
                {

                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        complaintsResponse.value = null
                    } else {
                        complaintsResponse.value = null
                    }
                }
            )
        return complaintsResponse
    }

}
