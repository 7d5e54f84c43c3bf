/*
 * Declares a Retrofit GET whose full target URL is passed per call and whose response comes back
 * as a raw, unconverted body.
 */
package com.calneno.pdfdownload

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface RetroServiceInterface {

    @GET
    fun downloadPdfFile(@Url pdfUrl : String) : Call<ResponseBody>

}
