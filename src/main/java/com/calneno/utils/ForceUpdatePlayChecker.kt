package com.calneno.utils

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

/** Asks the store whether a version newer than currentVersion is out. */
class ForceUpdatePlayChecker(
    private val currentVersion: String,
    private val context: Context,
    private val listener: OnResultListener
) {

    interface OnResultListener {
        fun onNoUpdate()
        fun showUpdateDialog(latestVersion: String, isForceUpdate: Boolean)
    }

    fun execute() {
        AppUpdateManagerFactory.create(context).appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    listener.showUpdateDialog(info.availableVersionCode().toString(), false)
                } else {
                    listener.onNoUpdate()
                }
            }
            .addOnFailureListener { listener.onNoUpdate() }
    }
}
