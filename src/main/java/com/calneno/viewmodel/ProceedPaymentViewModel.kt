/*
 * Sends order and invoice payments, completes an order payment and fetches an order's payment
 * details, each as one ApiServiceCall request. Every method returns a new MutableLiveData at once.
 * The request runs on a new thread, and its result, or null after any error, is stored on the main
 * thread. This class extends BaseViewModel directly and uses only the webApiService and app it
 * inherits from there.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.OpenOrdersModel
import com.calneno.model.PostInvoicePaymentModel
import com.calneno.model.PostOrderPaymentModel
import com.calneno.model.PostOrderPaymentOutputModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ProceedPaymentViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Each call fires a separate request and returns a separate LiveData, so calling it again
     * sends the payment again.
     */
    fun postOrderPayment(postOrderPaymentModel: PostOrderPaymentModel): MutableLiveData<PostOrderPaymentOutputModel?> {
        val data = MutableLiveData<PostOrderPaymentOutputModel?>()
        ApiServiceCall.postOrderPayment(postOrderPaymentModel, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, { error ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(error.message)
                    data.value = null
                } else data.value = null
            })
        return data
    }

    /**
     * The arguments go to ApiServiceCall in the order userName, DocEntry, DBID, which differs from
     * the email, DBID, DocEntry order used by the order-detail lookups.
     */
    fun accessOrderPaymentDetails(
        userName: String,
        DocEntry: String,
        DBID: String
    ): MutableLiveData<OpenOrdersModel?> {
        val data = MutableLiveData<OpenOrdersModel?>()
        ApiServiceCall.accessOrderPaymentDetails(userName, DocEntry, DBID, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, { error ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(error.message)
                    data.value = null
                } else data.value = null
            })
        return data
    }

    /**
     * Shares the PostInvoicePaymentModel input and the PostOrderPaymentOutputModel result with
     * completeOrderPayment; the two differ only in which ApiServiceCall method receives the body.
     */
    fun postInvoicePayment(postInvoicePaymentModel: PostInvoicePaymentModel): MutableLiveData<PostOrderPaymentOutputModel?> {
        val data = MutableLiveData<PostOrderPaymentOutputModel?>()
        ApiServiceCall.postInvoicePayment(postInvoicePaymentModel, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, { error ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(error.message)
                    data.value = null
                } else data.value = null
            })
        return data
    }

    fun completeOrderPayment(postInvoicePaymentModel: PostInvoicePaymentModel): MutableLiveData<PostOrderPaymentOutputModel?> {
        val data = MutableLiveData<PostOrderPaymentOutputModel?>()
        ApiServiceCall.completeOrderPayment(postInvoicePaymentModel, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, { error ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    // A connectivity failure toasts its message before null is stored; any other
                    // error stores null without a message.
                    app.showToast(error.message)
                    data.value = null
                } else data.value = null
            })
        return data
    }
}
