/*
 * Loads banner images and a deals product list, each through its own request. Both methods return
 * a new LiveData immediately and run the request on a fresh background thread. They set the value
 * on the main thread, using null to mark failure.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.BannerModel
import com.calneno.model.ProductListResponseModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class HomeViewModel(application: Application) : ProductCategoryViewModel(application) {
    /**
     * Unlike accessGreatDeals, a failure here never shows a toast, even when there is no
     * connectivity. The observer just receives null.
     */
    fun getBannerImages(): MutableLiveData<ArrayList<BannerModel>> {
        val data = MutableLiveData<ArrayList<BannerModel>>()
        ApiServiceCall.getBannerImages(webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, {
                data.value = null
            })
        return data
    }

    fun accessGreatDeals(email: String): MutableLiveData<ProductListResponseModel> {
        val data = MutableLiveData<ProductListResponseModel>()
        ApiServiceCall.accessGreatDeals(email, webApiService)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
            }, {
                // Only the no-connectivity error reaches the user as a message. Any other error,
                // such as a server failure, reaches the observer as null with nothing shown.
                if (it is NoConnectionInterceptor.NoConnectivityException) {
                    app.showToast(it.message)
                }
                data.value = null
            })
        return data
    }
}
