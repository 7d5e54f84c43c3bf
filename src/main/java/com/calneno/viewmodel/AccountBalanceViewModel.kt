/*
 * Fetches a customer's wallet balance and transaction history by email and hands each result to
 * the UI through a LiveData. Each method builds a fresh holder and starts the ApiServiceCall
 * request on a new thread with the inherited webApiService. It returns the holder at once, and the
 * value arrives later on the main thread. A failure sets the value to null, and a lost connection
 * also shows its message as a toast.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.WalletBalanceModel
import com.calneno.model.WalletTransactionHistoryModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

open class AccountBalanceViewModel(application: Application) : BaseViewModel(application) {

    var refreshBalanceObserver: MutableLiveData<String> = MutableLiveData()


    /**
     * Callers must observe the returned holder, since every call makes a new one. It stays empty
     * until the request finishes, then holds the model or null.
     */
    fun accessCustomerWalletBalance(email: String): MutableLiveData<WalletBalanceModel> {
        val data: MutableLiveData<WalletBalanceModel> = MutableLiveData()

        ApiServiceCall.accessCustomerWalletBalance(
            email,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { op: WalletBalanceModel ->
                    data.value = op
                }
            ) { error: Throwable? ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(error.message)
                    data.value = null
                } else {
                    data.value = null
                }

            }
        return data
    }

    /**
     * Works the same way as the balance lookup: the history model on success, null on any error.
     */
    fun accessCustomerWalletHistory(email: String): MutableLiveData<WalletTransactionHistoryModel> {
        val data: MutableLiveData<WalletTransactionHistoryModel> =
            MutableLiveData()

        ApiServiceCall.accessCustomerWalletHistory(
            email,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { op: WalletTransactionHistoryModel ->
                    data.value = op
                }
            ) { error: Throwable? ->
                if (error is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(error.message)
                    data.value = null
                } else {
                    data.value = null
                }

            }
        return data
    }
}
