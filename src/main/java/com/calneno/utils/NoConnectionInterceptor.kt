package com.calneno.utils

import android.content.Context
import com.calneno.activity.isNetworkConnected
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** Fails a request at once, with a message the screens show, when there is no network. */
class NoConnectionInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!context.isNetworkConnected()) {
            throw NoConnectivityException()
        }
        return chain.proceed(chain.request())
    }

    class NoConnectivityException : IOException() {
        override val message: String
            get() = "No internet connection"
    }
}
