/*
 * Fetches one invoice and a list of complaint types, submits a complaint, and fetches images for
 * an item. All four methods take the same path. Each creates a new LiveData and returns it before
 * the reply arrives. It starts the request on a new background thread and sets the result, or null
 * on any error, on the main thread. A no-connectivity error also shows its message as a toast.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.ClosedOrders
import com.calneno.model.NatureOfComplaintResultModel
import com.calneno.model.PostComplaintModel
import com.calneno.model.PostComplaintOutputModel
import com.calneno.model.ProductListResponseModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * This class is open and builds on MyOrdersViewModel. A screen using it therefore also gets the
 * open and closed order requests and the shared refreshOrdersObserver.
 */
open class InvoiceDetailViewModel(application: Application) : MyOrdersViewModel(application) {
    /**
     * Looks up the invoice by DBID and DocEntry for the given email. Each call sends a new request
     * and returns a new LiveData, so observers must attach to the instance this call returns.
     */
    fun accessInvoiceDetails(email: String, DBID: String, DocEntry: String): MutableLiveData<ClosedOrders> {
        val data = MutableLiveData<ClosedOrders>()
        ApiServiceCall.accessInvoiceDetails(email, DBID, DocEntry, webApiService)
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

    fun accessNatureOfComplaint(email: String): MutableLiveData<NatureOfComplaintResultModel> {
        val data = MutableLiveData<NatureOfComplaintResultModel>()
        ApiServiceCall.accessNatureOfComplaint(email, webApiService)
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
     * Sends the complaint once per call. Calling again sends a second request, since nothing here
     * tracks an earlier submission.
     */
    fun postComplaint(postComplaintModel: PostComplaintModel): MutableLiveData<PostComplaintOutputModel> {
        val data = MutableLiveData<PostComplaintOutputModel>()
        ApiServiceCall.postComplaint(postComplaintModel, webApiService)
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
     * Fetches by ItemCode within DBID, and the result comes back as a ProductListResponseModel. As
     * in the other methods, any error ends in null.
     */
    fun accessProductImages(email: String, DBID: String, ItemCode: String): MutableLiveData<ProductListResponseModel> {
        val data = MutableLiveData<ProductListResponseModel>()
        ApiServiceCall.accessProductImages(email, DBID, ItemCode, webApiService)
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
