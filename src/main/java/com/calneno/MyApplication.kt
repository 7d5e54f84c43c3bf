/*
 * Sets up process-wide services at startup. attachBaseContext installs multidex first. onCreate
 * then builds the Dagger component from AppModule, injects it into the application and starts
 * Fresco. Last, it registers a named Firebase app whose IDs come from string resources.
 */
package com.calneno

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.calneno.dagger.AppComponent
import com.calneno.dagger.AppModule
import com.calneno.dagger.DaggerAppComponent

/**
 * onCreate runs once per process, before any activity is created.
 */
class MyApplication : Application() {

    /**
     * Assigned in initComponent during onCreate; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        initComponent()
        /**
         * initialize a named firebase app from string resources
         */
        val options: FirebaseOptions =
            FirebaseOptions.Builder().setApplicationId(getString(R.string.google_app_id))
                .setProjectId(getString(R.string.project_id))
                .setApiKey(getString(R.string.google_api_key)).build()

        // The app is registered under a name rather than as the default, so callers must fetch it
        // with FirebaseApp.getInstance and this same name.
        FirebaseApp.initializeApp(this, options, "VNCApp")
    }

    /**
     *  initialize multi dex
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private fun initComponent() {
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        appComponent.inject(this)
        Fresco.initialize(this)
    }
}
