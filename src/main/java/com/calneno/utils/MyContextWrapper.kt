package com.calneno.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import com.calneno.MyApplication
import java.util.Locale

/** Gives the activities a context in the language the user chose. */
class MyContextWrapper(private val myApplication: MyApplication) {

    init {
        myApplication.appComponent.inject(this)
    }

    fun wrap(language: String): ContextWrapper {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(myApplication.resources.configuration)
        configuration.setLocale(locale)
        return ContextWrapper(myApplication.createConfigurationContext(configuration))
    }
}
