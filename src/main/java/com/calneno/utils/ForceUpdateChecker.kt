package com.calneno.utils

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

/** Asks the store whether a newer version of the app is out. */
class ForceUpdateChecker private constructor(private val context: Context) {

    interface OnUpdateNeededListener {
        fun onUpdateAvailable(updateUrl: String, isForceUpdate: Boolean)
        fun onNoUpdate()
    }

    private var listener: OnUpdateNeededListener? = null

    fun onUpdateNeeded(listener: OnUpdateNeededListener): ForceUpdateChecker {
        this.listener = listener
        return this
    }

    fun check() {
        AppUpdateManagerFactory.create(context).appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    listener?.onUpdateAvailable("https://play.google.com/store/apps/details?id=${context.packageName}", false)
                } else {
                    listener?.onNoUpdate()
                }
            }
            .addOnFailureListener { listener?.onNoUpdate() }
    }

    companion object {
        fun with(context: Context) = ForceUpdateChecker(context)
    }
}
