package com.calneno.dagger

import com.calneno.MyApplication
import com.calneno.R
import com.calneno.preferences.AppPreferenceManager
import com.calneno.utils.CommonUtils
import com.calneno.utils.MyContextWrapper
import com.calneno.utils.NoConnectionInterceptor
import com.calneno.webservice.ApiServiceInterface
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class AppModule(private val myApplication: MyApplication) {

    @Provides
    @Singleton
    fun getCommonUtils(): CommonUtils = CommonUtils(myApplication)

    @Provides
    @Singleton
    fun getMyContextWrapper(): MyContextWrapper = MyContextWrapper(myApplication)

    @Provides
    @Singleton
    fun provideAppPreferenceManager(): AppPreferenceManager = AppPreferenceManager(myApplication)

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    internal fun provideOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(NoConnectionInterceptor(myApplication)).build()

    /** The base URL is the string resource base_url. */
    @Provides
    internal fun provideAppAPI(gson: Gson, okHttpClient: OkHttpClient): ApiServiceInterface =
        Retrofit.Builder()
            .baseUrl(myApplication.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
            .create(ApiServiceInterface::class.java)
}
