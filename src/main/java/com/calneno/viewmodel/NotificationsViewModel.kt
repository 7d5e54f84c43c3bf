/*
 * Fetches notifications for an email, filtered by DocEntry, DBID and DocType, and marks a
 * notification as read. Both calls take the same path. A new LiveData is returned at once and the
 * request runs on a new background thread. The value is set on the main thread, with null meaning
 * failure.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.CommonResponseModel
import com.calneno.model.NotificationsModel
import com.calneno.model.ReadNotificationModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class NotificationsViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The arguments are passed to ApiServiceCall.accessNotifications position by position. All
     * four are strings, so a swapped pair still compiles and simply sends the wrong filter.
     */
    fun accessNotifications(email: String,DocEntry:String,DBID:String,DocType:String): MutableLiveData<ArrayList<NotificationsModel>> {
        val data = MutableLiveData<ArrayList<NotificationsModel>>()
        ApiServiceCall.accessNotifications(email, DocEntry, DBID, DocType, webApiService)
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

    /**
     * A null value covers two cases. A connectivity error arrives as null after a toast, and any
     * other error arrives as null with no message.
     */
    fun readNotification(readNotificationModel: ReadNotificationModel): MutableLiveData<CommonResponseModel> {
        val data = MutableLiveData<CommonResponseModel>()
        ApiServiceCall.readNotification(readNotificationModel, webApiService)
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
