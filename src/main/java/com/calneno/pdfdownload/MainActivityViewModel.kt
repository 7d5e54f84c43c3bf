package com.calneno.pdfdownload

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/** Downloads a PDF into the app's files folder and tells when it is there. */
class MainActivityViewModel(private val filesDir: File) : ViewModel() {

    private val fileReady = MutableLiveData<Boolean>()
    private val pdfFile = File(filesDir, "document.pdf")

    fun isFileReadyObserver(): LiveData<Boolean> = fileReady

    fun getPdfFileUri(): File = pdfFile

    fun downloadPdfFile(url: String) {
        RetrofitInstance.getRetroInstance().create(RetroServiceInterface::class.java)
            .downloadPdfFile(url).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        body.byteStream().use { input -> pdfFile.outputStream().use { input.copyTo(it) } }
                        fileReady.postValue(true)
                    } else {
                        fileReady.postValue(false)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    fileReady.postValue(false)
                }
            })
    }
}
