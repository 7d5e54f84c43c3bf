/*
 * Builds a new Retrofit client on each call, with a fixed base URL and Gson conversion; a call
 * whose @Url is absolute replaces that base URL.
 */
package com.calneno.pdfdownload

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInstance {
    companion object{

        val BASE_URL = "https://www.google.com"

        fun getRetroInstance() : Retrofit{

            return Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build()
        }
    }
}
