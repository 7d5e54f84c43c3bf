package com.calneno.dagger

import com.calneno.MyApplication
import com.calneno.base.BaseActivity
import com.calneno.base.BaseFragment
import com.calneno.fcm.MyFirebaseMessagingService
import com.calneno.preferences.AppPreferenceManager
import com.calneno.utils.CommonUtils
import com.calneno.utils.MyContextWrapper
import com.calneno.viewmodel.BaseViewModel
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(app: MyApplication)
    fun inject(baseViewModel: BaseViewModel)
    fun inject(myFirebaseMessagingService: MyFirebaseMessagingService)
    fun inject(baseActivity: BaseActivity)
    fun inject(appPreferenceManager: AppPreferenceManager)
    fun inject(commonUtils: CommonUtils)
    fun inject(baseFragment: BaseFragment)
    fun inject(myContextWrapper: MyContextWrapper)
}
