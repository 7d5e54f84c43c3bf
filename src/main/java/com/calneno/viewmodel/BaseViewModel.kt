/*
 * Provides the shared base for the view models: injected helpers, builders for OkHttp request
 * bodies, and LiveData wrappers around upload, address and device requests. Construction injects
 * the helpers through the application's component, so subclasses can use webApiService once the
 * base constructor has run. Each wrapper starts an ApiServiceCall request on a new thread,
 * switches to the main thread, and posts the result or null into a LiveData that it returns before
 * the request ends. Member extensions build media types without throwing and add a UTF-8 charset
 * to text bodies when none is given.
 */
package com.calneno.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.braladex.extension.showToast
import com.google.gson.Gson
import com.calneno.MyApplication
import com.calneno.model.AttachModel
import com.calneno.model.CustomerAddressModel
import com.calneno.preferences.AppPreferenceManager
import com.calneno.utils.CommonUtils
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceCall
import com.calneno.webservice.ApiServiceInterface

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

import javax.inject.Inject

import kotlin.text.Charsets

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import okio.BufferedSink
import okio.source

open class BaseViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Kept as a property so the error handlers can show toasts.
     */
    var app:Application = app

    @Inject
    lateinit var commonUtils: CommonUtils

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var appPreferenceManager: AppPreferenceManager

    @Inject
    lateinit var webApiService: ApiServiceInterface

    /**
     * Runs after app is set and before any subclass initializer, so the injected fields are ready
     * there. The cast throws if the application is not a MyApplication.
     */
    init {
        (app as MyApplication).appComponent.inject(this)
    }

    /**
     * Resolves to the class's own String.toRequestBody and toMediaTypeOrNull, so the text is sent
     * with a multipart type that carries a UTF-8 charset.
     */
    fun loadRequestBodyData(value: String): RequestBody? {
        return ("" + value).toRequestBody("multipart/form-data".toMediaTypeOrNull())
    }

    /**
     * Reads the whole file into memory as an octet-stream body. Returns null when the path is null
     * or reading throws, after printing the stack trace.
     */
    fun loadMultipartImage(imagePath: File?): RequestBody? {
        try {
            if (imagePath != null) {
                FileInputStream(imagePath).use { inputStream ->
                    val buf = ByteArray(inputStream.available())
                    var offset = 0
                    // A single read may return fewer bytes than asked for, so the loop keeps
                    // reading at the current offset until the buffer is full or the stream ends.
                    while (offset < buf.size) {
                        val read = inputStream.read(buf, offset, buf.size - offset)
                        if (read == -1) break
                        offset += read
                    }
                    // Returning from inside use still closes the stream.
                    return buf.toRequestBody(
                            "application/octet-stream".toMediaTypeOrNull(),
                            0,
                            buf.size
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The holder gets a non-null value when the upload succeeds, whatever the response contains,
     * and null on failure, so observers test for null.
     */
    fun uploadImage(name: String, file: RequestBody?): MutableLiveData<String?> {
        val data: MutableLiveData<String?> = MutableLiveData()
        ApiServiceCall.uploadImage(
            name,
            file,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                data.value = ""
            }) { error: Throwable? ->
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
     * All four arguments go to ApiServiceCall unchanged, and the holder receives the
     * CustomerAddressModel or null.
     */
    fun accessCustomerAddress(
        email: String, addressId: String, key: String,
        DBID: String
    ): MutableLiveData<CustomerAddressModel?> {
        val data: MutableLiveData<CustomerAddressModel?> = MutableLiveData()
        ApiServiceCall.accessCustomerAddress(
            email,
            addressId,
            key,
            DBID,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { op: CustomerAddressModel ->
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
     * Sends the device details for the user name. The returned holder is created fresh on each
     * call and filled later on the main thread.
     */
    fun attachDeviceDetails(
        UserName: String, DeviceId: String,
        Version: String, DeviceType: String
    ): MutableLiveData<AttachModel>? {
        val data: MutableLiveData<AttachModel> = MutableLiveData()
        ApiServiceCall.attachDeviceDetails(
            UserName,
            DeviceId,
            Version,
            DeviceType,
            webApiService
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { op: AttachModel ->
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
     * Streams the file on each writeTo call instead of loading it into memory, and reports the
     * file's current length as the content length.
     */
    fun File.asRequestBody(contentType: MediaType? = null): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? = contentType

            override fun contentLength(): Long = length()

            override fun writeTo(sink: BufferedSink) {
                source().use { source -> sink.writeAll(source) }
            }
        }
    }

    /**
     * Turns a malformed media type string into null instead of letting an IllegalArgumentException
     * escape.
     */
    fun String.toMediaTypeOrNull(): MediaType? {
        return try {
            toMediaType()
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * Example: "multipart/form-data" has no charset, so the text is encoded as UTF-8 and the type
     * becomes "multipart/form-data; charset=utf-8". A type that names its own charset keeps it and
     * is encoded with it, and a null type sends UTF-8 bytes with no content type.
     */
    fun String.toRequestBody(contentType: MediaType? = null): RequestBody {
        // Without a charset in the media type, encode as UTF-8 and declare it
        var charset: Charset = Charsets.UTF_8
        var finalContentType: MediaType? = contentType
        if (contentType != null) {
            val resolvedCharset = contentType.charset()
            if (resolvedCharset == null) {
                charset = Charsets.UTF_8
                finalContentType = "$contentType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = resolvedCharset
            }
        }
        // Offset 0 and the full length make the imported OkHttp ByteArray overload send every
        // encoded byte.
        val bytes = toByteArray(charset)
        return bytes.toRequestBody(finalContentType, 0, bytes.size)
    }
}
