/*
 * Loads a wallet statement for a user, a database id and a date range, and fetches a statement
 * document by url and document fields. Both methods start the ApiServiceCall request on a new
 * thread with the inherited webApiService. Each delivers its result on the main thread into a
 * LiveData made for that call and returns the holder before the request ends. Errors leave null in
 * the holder, and a lost connection also shows a toast.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.PdfResponseModel
import com.calneno.model.WalletStatementModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class AccountStatementViewModel(application: Application) : BaseViewModel(application) {


    /**
     * The date strings go to ApiServiceCall unchanged; no parsing or range check happens here.
     */
    fun accessAccountStatement(
        UserName: String,
        DBID: String,
        FromDate: String,
        ToDate: String
    ): MutableLiveData<WalletStatementModel> {
        val data: MutableLiveData<WalletStatementModel> = MutableLiveData()

        ApiServiceCall.accessAccountStatement(
            UserName,
            DBID,
            FromDate,
            ToDate,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { op: WalletStatementModel ->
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
     * Returns a new holder on every call. It later holds the PdfResponseModel, or null after any
     * failure.
     */
    fun accessAccountStatementUrl(
        url: String, DocumentType: String, DocEntry: String,
        DBID: String
    ): MutableLiveData<PdfResponseModel>? {
        val data: MutableLiveData<PdfResponseModel> = MutableLiveData()

        ApiServiceCall.accessAccountStatementUrl(
            url,
            DocumentType,
            DocEntry,
            DBID,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { op: PdfResponseModel ->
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
