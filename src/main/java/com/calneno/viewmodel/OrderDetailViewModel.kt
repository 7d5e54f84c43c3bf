/*
 * Fetches order details, complaint categories, product images and delivery dates, and submits
 * complaints, cancellations and order updates, with one ApiServiceCall request per method. Each
 * method creates its own MutableLiveData, runs the request on a new thread, switches to the main
 * thread, and stores either the response or null there. The LiveData is returned at once, while it
 * is still empty. The webApiService and app values come from the parent class and are shared by
 * all methods.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.CancelInvoiceModel
import com.calneno.model.CommonResponseModel
import com.calneno.model.GetDeliveryResponseModel
import com.calneno.model.NatureOfComplaintResultModel
import com.calneno.model.OrderDetailModel
import com.calneno.model.PostComplaintModel
import com.calneno.model.PostComplaintOutputModel
import com.calneno.model.PostSalesResultModel
import com.calneno.model.ProductListResponseModel
import com.calneno.model.UpdateOrderModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Declared open so that PaymentMethodsViewModel can extend it and reuse these request methods
 * alongside its own.
 */
open class OrderDetailViewModel(application: Application) : MyOrdersViewModel(application) {

    /**
     * Returns a LiveData that holds nothing until the request finishes. The caller must observe
     * this returned instance, since each call builds a new one and sends a new request.
     */
    fun accessOrderDetails(email: String, DBID: String, DocEntry: String): MutableLiveData<OrderDetailModel?> {
        val data = MutableLiveData<OrderDetailModel?>()
        // The chained schedulers run the request on a new thread and deliver both the success and
        // the error callbacks on the main thread, which is why data.value can be assigned directly
        // in them.
        ApiServiceCall.accessOrderDetail(email, DBID, DocEntry, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, { error ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    // A connectivity failure is the only error shown to the user: its message is
                    // toasted before null is stored, while any other error stores null with no
                    // message.
                    app.showToast(error.message)
                    data.value = null
                } else data.value = null
            })
        return data
    }

    /**
     * Takes only the email, unlike the order-specific lookups that also take DBID and DocEntry.
     */
    fun accessNatureOfComplaint(email: String): MutableLiveData<NatureOfComplaintResultModel?> {
        val data = MutableLiveData<NatureOfComplaintResultModel?>()
        ApiServiceCall.accessNatureOfComplaint(email, webApiService)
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
     * Submits the complaint body as given; the returned LiveData receives the server's output
     * model, or null on any failure.
     */
    fun postComplaint(postComplaintModel: PostComplaintModel): MutableLiveData<PostComplaintOutputModel?> {
        val data = MutableLiveData<PostComplaintOutputModel?>()
        ApiServiceCall.postComplaint(postComplaintModel, webApiService)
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
     * Looks up images for one ItemCode within the given DBID, using the same request-then-null
     * pattern as accessOrderDetails.
     */
    fun accessProductImages(email: String, DBID: String, ItemCode: String): MutableLiveData<ProductListResponseModel?> {
        val data = MutableLiveData<ProductListResponseModel?>()
        ApiServiceCall.accessProductImages(email, DBID, ItemCode, webApiService)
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
     * Calling this again sends another cancellation request, since nothing here tracks a request
     * already in progress.
     */
    fun cancelOrder(cancelInvoiceModel: CancelInvoiceModel): MutableLiveData<CommonResponseModel?> {
        val data = MutableLiveData<CommonResponseModel?>()
        ApiServiceCall.cancelOrder(cancelInvoiceModel, webApiService)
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
     * Yields a PostSalesResultModel, the same result type that PaymentMethodsViewModel.placeOrder
     * returns.
     */
    fun updateOrder(updateOrderModel: UpdateOrderModel): MutableLiveData<PostSalesResultModel?> {
        val data = MutableLiveData<PostSalesResultModel?>()
        ApiServiceCall.updateOrder(updateOrderModel, webApiService)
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
     * Takes the same email, DBID and DocEntry trio as accessOrderDetails and passes them to
     * ApiServiceCall in that order.
     */
    fun accessGetDeliveryDateDetails(email: String, DBID: String, DocEntry: String): MutableLiveData<GetDeliveryResponseModel?> {
        val data = MutableLiveData<GetDeliveryResponseModel?>()
        ApiServiceCall.accessGetDeliveryDateDetails(email, DBID, DocEntry, webApiService)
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
}
