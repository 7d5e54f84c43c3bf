/*
 * Wraps login, dealer OTP login, device-token update and registration requests in LiveData for the
 * UI layer. Every method follows one pattern: it builds a fresh MutableLiveData, starts the
 * matching ApiServiceCall request with the class's webApiService on a new thread, moves delivery
 * to the Android main thread, and returns the LiveData before any result arrives. A success stores
 * the response; any error stores null, and a NoConnectivityException also shows its message as a
 * toast. No state is shared between calls.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.calneno.model.CommonResponseModel
import com.calneno.model.DealerLoginModel
import com.calneno.model.LoginModel
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

/**
 * Open so that other view models, such as SplashViewModel, inherit these request methods
 * unchanged.
 */
open class SignupLoginViewModel(application: Application): BaseViewModel(application){
    fun accessLogin(
        email: String,
        password: String
    ): MutableLiveData<LoginModel?>{
        // A new holder per call means observers must attach to the returned instance; calling
        // twice sends two requests whose results land in two separate holders.
        val loginModel : MutableLiveData<LoginModel?> = MutableLiveData()
        // subscribeOn runs the request off the main thread; observeOn brings both callbacks back
        // to the main thread, where setting .value is allowed.
        ApiServiceCall.accessLogin(email, password, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                loginModel.value=it
            }, {
                // Null is the only failure signal observers see; just the no-connectivity case
                // also tells the user through a toast, and other errors stay silent.
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    loginModel.value = null
                }else{
                    loginModel.value = null
                }

            })
        // Returned while the request is still running, so it stays empty until a response or an
        // error arrives.
        return loginModel
    }

    fun accessDealerLogin(
        GSTIN: String,
        UserName: String,OTP:String
    ): MutableLiveData<DealerLoginModel?>{
        val loginModel : MutableLiveData<DealerLoginModel?> = MutableLiveData()
        // Sends GSTIN, user name and OTP in one request, with the same threading and null-on-error
        // handling as accessLogin.
        ApiServiceCall.accessDealerLogin(GSTIN, UserName,OTP, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                loginModel.value=it
            }, {
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    loginModel.value = null
                }else{
                    loginModel.value = null
                }

            })
        return loginModel
    }

    fun accessDealerLoginNew(
        UserName: String
    ): MutableLiveData<DealerLoginModel?>{
        val loginModel : MutableLiveData<DealerLoginModel?> = MutableLiveData()
        // Only the user name is sent; the result type DealerLoginModel is shared with the OTP
        // variants.
        ApiServiceCall.accessDealerLoginNew(UserName, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                loginModel.value=it
            }, {
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    loginModel.value = null
                }else{
                    loginModel.value = null
                }

            })
        return loginModel
    }

    fun accessDealerLoginOtp(
        UserName: String,OTP:String
    ): MutableLiveData<DealerLoginModel?>{
        val loginModel : MutableLiveData<DealerLoginModel?> = MutableLiveData()
        // Sends the user name with an OTP, like accessDealerLogin but without GSTIN.
        ApiServiceCall.accessDealerLoginOtp(UserName,OTP, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                loginModel.value=it
            }, {
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    loginModel.value = null
                }else{
                    loginModel.value = null
                }

            })
        return loginModel
    }

    /**
     * Sends a device token, app version and device name for the given email; observers get the
     * CommonResponseModel or null.
     */
    fun updateDeviceToken(email: String,   deviceToken: String,version:String,device_name:String): MutableLiveData<CommonResponseModel?>{
        val tokenResponse : MutableLiveData<CommonResponseModel?> = MutableLiveData()
        ApiServiceCall.updateDeviceToken(email,deviceToken,version,device_name, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                tokenResponse.value=it
            }, {
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    tokenResponse.value = null
                }else{
                    tokenResponse.value = null
                }

            })
        return tokenResponse
    }



    fun registerUser(
        ContactPerson: String,
        TradeName: String,
        GSTIN: String,
        Email: String,
        Phone: String
    ): MutableLiveData<ArrayList<CommonResponseModel>?>{
        val signUpModel : MutableLiveData<ArrayList<CommonResponseModel>?> = MutableLiveData()
        // The response is a list, so null (error) stays distinct from an empty list, which is
        // stored as received.
        ApiServiceCall.registerUser(ContactPerson, TradeName, GSTIN, Email, Phone, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                signUpModel.value=it
            }, {
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    signUpModel.value = null
                }else{
                    signUpModel.value = null
                }

            })
        return signUpModel
    }

    fun registerUserNew(
        ContactPerson: String,
        TradeName: String,
        GSTIN: String,
        Phone: String
    ): MutableLiveData<ArrayList<CommonResponseModel>?>{
        val signUpModel : MutableLiveData<ArrayList<CommonResponseModel>?> = MutableLiveData()
        // Same as registerUser without Email.
        ApiServiceCall.registerUserNew(ContactPerson, TradeName, GSTIN, Phone, webApiService).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                signUpModel.value=it
            }, {
                if(it is NoConnectionInterceptor.NoConnectivityException){
                    app.showToast(it.message)
                    signUpModel.value = null
                }else{
                    signUpModel.value = null
                }

            })
        return signUpModel
    }
}
