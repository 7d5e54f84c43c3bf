/*
 * Wraps three web requests in LiveData for the UI: brands by user name, and wallet balance and
 * open orders by email. Each method builds a new MutableLiveData and subscribes to an
 * ApiServiceCall stream on a fresh thread. It then switches to the main thread and sets either the
 * response or null. Callers must observe the returned LiveData, because it is empty when returned
 * and filled asynchronously. Every call starts a separate request with its own LiveData.
 */
package com.calneno.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.braladex.extension.showToast
import com.calneno.model.ClosedOrdersModel
import com.calneno.model.WalletBalanceModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import com.calneno.model.BrandsResponse

class BrandViewModel(application: Application): BaseViewModel(application) {

    fun accessBrands(userName:String): MutableLiveData<BrandsResponse> {
        val brandResponse = MutableLiveData<BrandsResponse>()
        // subscribeOn(newThread) starts a new thread for each call. observeOn(mainThread) is
        // required because assigning LiveData.value off the main thread throws.
        ApiServiceCall.accessAllBrands(userName, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    brandResponse.value = it
                },
                {

                    // Every failure ends with null, so observers can treat null as an error. Only
                    // a no-connectivity failure also shows its message as a toast.
                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        brandResponse.value = null
                    } else {
                        brandResponse.value = null
                    }
                }
            )
        // Returned before the request finishes, so the value arrives later through observers.
        return brandResponse
    }

    fun accessCustomerWalletBalanceNew(email:String): MutableLiveData<WalletBalanceModel> {
        val walletBalanceResponse = MutableLiveData<WalletBalanceModel>()
        ApiServiceCall.accessCustomerWalletBalance(email, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    walletBalanceResponse.value = it
                },
                {

                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        walletBalanceResponse.value = null
                    } else {
                        walletBalanceResponse.value = null
                    }
                }
            )
        return walletBalanceResponse
    }

    fun accessOpenOrdersNew(email:String): MutableLiveData<ClosedOrdersModel> {
        val openOrdersResponse = MutableLiveData<ClosedOrdersModel>()
        ApiServiceCall.accessOpenOrders(email, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    openOrdersResponse.value = it
                },
                {

                    if (it is NoConnectionInterceptor.NoConnectivityException) {
                        app.showToast(it.message)
                        openOrdersResponse.value = null
                    } else {
                        openOrdersResponse.value = null
                    }
                }
            )
        return openOrdersResponse
    }
}
