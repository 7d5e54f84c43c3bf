/*
 * Submits a PostSalesOrderModel as a sales order through the inherited webApiService. It returns
 * LiveData that later holds the PostSalesResultModel, or null on failure.
 */
package com.calneno.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.braladex.extension.showToast
import com.calneno.model.PostSalesOrderModel
import com.calneno.model.PostSalesResultModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class CheckoutViewModel (application: Application): BaseViewModel(application) {

    /*Place Order*/
    fun placeOrder(postSalesOrderModel:PostSalesOrderModel): MutableLiveData<PostSalesResultModel> {
        val orderStatusResponse = MutableLiveData<PostSalesResultModel>()
        // The work runs on a new thread and the result is delivered on the main thread, where
        // LiveData.value may be set. Calling placeOrder twice issues two separate requests.
        ApiServiceCall.postSalesOrder(postSalesOrderModel, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    orderStatusResponse.value = it
                },
                {
                    // Only a lost-connection error shows a toast, and any error sets null.
                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        orderStatusResponse.value = null
                    } else {
                        orderStatusResponse.value = null
                    }
                }
            )
        return orderStatusResponse
    }
}
