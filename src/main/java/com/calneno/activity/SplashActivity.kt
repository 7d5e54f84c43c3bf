/*
 * Decides where the app goes at launch. If the launch Intent carries extras, the "body" extra is
 * read as XML, turned into JSON, and its fields are passed to HomeActivity. If there are no
 * extras, or anything in that path throws, the normal startup runs: it gets the device token,
 * attaches the view model and calls redirectToHome. After one second, redirectToHome sends users
 * with no stored email to WelcomeActivity. Everyone else goes through updateDeviceToken, then the
 * Play in-app update check, then navigateToNextScreen, which routes by whether the stored id is
 * ten digits. Two other update checkers build the same update dialog; both send Home on decline or
 * when no update is found.
 */
package com.calneno.activity

import android.content.Context
import android.net.ConnectivityManager
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.newIntent
import com.braladex.extension.showToast
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.calneno.R
import com.calneno.activity.login.LoginActivity
import com.calneno.activity.login.WelcomeActivity
import com.calneno.base.BaseActivity
import com.calneno.utils.ForceUpdateChecker
import com.calneno.utils.ForceUpdatePlayChecker
import com.calneno.viewmodel.SplashViewModel
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import org.json.XML

/**
 * Returns true whenever ConnectivityManager reports an active network and false when it reports
 * none.
 */
fun Context.isNetworkConnected(): Boolean {
  val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  val activeNetwork = connectivityManager.activeNetworkInfo
  return activeNetwork != null
}


class SplashActivity : BaseActivity() {
    lateinit var splashViewModel: SplashViewModel
    /**
     * Stays empty if the package lookup below fails; it is sent to the server with the device
     * token.
     */
    var version=""
    private lateinit var listener: InstallStateUpdatedListener
    private lateinit var appUpdateManager: AppUpdateManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        // Created before anything else because checkAppUpdate reads appUpdateManager later in the
        // startup chain.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        try {
            val pInfo: PackageInfo =
                baseContext.packageManager.getPackageInfo(baseContext.packageName, 0)
            version = pInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Every route out of the splash starts here.
        getBundle()

    }

    private fun getBundle() {
        val extras = intent.extras
        if (extras != null) {
            try {
                // These three may be null and are forwarded to HomeActivity as they are.
                val docentry: String? = extras.getString("docentry")
                val dbid: String? = extras.getString("dbid")
                val refid: String? = extras.getString("refid")
                var message = ""
                var templatename = extras.getString("templatename")
                var category_id: String?=""
                // A missing body throws here, and the outer catch turns that into the normal
                // startup path.
                val content = extras.getString("body")!!
                var messagestrip = content.replace(Regex("\\\\u([0-9a-fA-F]+)"), "&#x$1;")
                println("XMLData: $messagestrip")
                var xmlJSONObj: JSONObject? = null
                // A parse failure leaves xmlJSONObj null, and the !! uses below then throw into
                // the outer catch.
                try {
                    xmlJSONObj = XML.toJSONObject(messagestrip)
                } catch (je: JSONException) {
                    je.printStackTrace()
                }
                var itemCode: String? = ""
                // A body that mentions ItemCode is treated as a product payload holding Message,
                // ItemCode and CategoryId elements; any other body uses the plain message extra.
                if (content.contains("ItemCode")) {
                     message = xmlJSONObj!!.get("Message") as String
                    try {
                        // org.json's XML conversion turns numeric text into numbers, so
                        // <ItemCode>1234</ItemCode> fails the String cast and the fallback gives
                        // "1234".
                        itemCode = xmlJSONObj!!.get("ItemCode") as String
                    } catch (e: Exception) {
                        e.printStackTrace()
                        itemCode = (xmlJSONObj!!.get("ItemCode") as Int).toString()
                    }
                    // A CategoryId that is not a String throws ClassCastException, which the outer
                    // catch handles.
                    category_id = xmlJSONObj!!.get("CategoryId") as String
                }else {
                    message = extras.getString("message")!!
                }

                // Clearing the task removes the splash, so Back from HomeActivity leaves the app.
                startActivity(
                    newIntent<HomeActivity>(this@SplashActivity){
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra("docentry", docentry)
                        putExtra("dbid", dbid)
                        putExtra("templatename", templatename)
                        putExtra("message", message)
                        putExtra("refid", refid)
                        putExtra("itemCode", itemCode.toString())
                        putExtra("CategoryId", category_id)
                    }
                )
            } catch (e: Exception) {
                // Any failure in parsing or navigation falls back to exactly the same steps as a
                // launch without extras.
                e.printStackTrace()
                Log.e("Exception:", "" + e.message)
                getDeviceToken()
                attachViewModel()
                redirectToHome()
            }
        } else {
            getDeviceToken()
            attachViewModel()
            redirectToHome()
        }
    }

    /**
     * Sends the stored email, the Firebase token, the app version and the device name; every
     * outcome, including a null result, continues to checkAppUpdate so startup never stops on this
     * call.
     */
    private fun updateDeviceToken() {
        val data = splashViewModel.updateDeviceToken(
                    appPreferenceManager.userEmail,
                    appPreferenceManager.firebaseToken,
                    version,
                    getDeviceName().toString()
                )
                data.observe(this) {
                    if (it != null) {
                        Log.e("updateapi_received", "yes")
                        Log.e("updateData", Gson().toJson(it))
                        if (it.resultCode == 1) {
                            checkAppUpdate()
                        } else {
                            // A non-1 resultCode only shows the server message and does not block
                            // the update check.
                            showToast(it.resultMsg)
                            checkAppUpdate()
                        }
                    } else {
                        checkAppUpdate()
                    }
                }


    }

    /**
     * Asks Google Play for update info. An available update shows a dialog with only an Update
     * button, which leaves the user on the splash; any other availability continues to the next
     * screen.
     */
    private fun checkAppUpdate() {
        val task = appUpdateManager.appUpdateInfo
        task.addOnSuccessListener {
            when {
                it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                    AlertDialog.Builder(this@SplashActivity)
                        .setTitle("New version available")
                        .setMessage("Please, update app to new version to continue reposting.")
                        .setPositiveButton("Update") { dialog, which ->
                            try {
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                )
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                        .create().show()

                }
                else -> {
                    Log.e("receiveState", "0")
                    navigateToNextScreen()
                }
            }

            when {
                // Checked separately from availability, so a downloaded update also continues to
                // the next screen.
                it.installStatus() == InstallStatus.DOWNLOADED -> {
                    Log.e("receiveState", "1")

                    navigateToNextScreen()
                }
            }
        }
            .addOnFailureListener {
                // If the Play query fails, for example when Play services cannot answer, startup
                // still continues.
                Log.e("receiveState", "2")
                navigateToNextScreen()
            }

        // Every install state change both runs navigateToNextScreen and starts HomeActivity
        // directly.
        listener = InstallStateUpdatedListener { state ->
            Log.e("receiveState", "3")
            navigateToNextScreen()
            startActivity(
                newIntent<HomeActivity>(this@SplashActivity) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
        appUpdateManager.registerListener(listener)

    }


    /**
     * Routes by the stored id: "9876543210" goes to HomeActivity, while anything else, such as an
     * email address, clears the user name, notification count and cart and opens LoginActivity.
     */
    private fun navigateToNextScreen() {
        if (isValidMobileNumber(appPreferenceManager.userEmail)) {
            startActivity(
                newIntent<HomeActivity>(this) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        } else {
            appPreferenceManager.userEmail = ""
            appPreferenceManager.userName = ""
            appPreferenceManager.notificationCount = "0"
            appPreferenceManager.clearCartItems()
            startActivity(
                newIntent<LoginActivity>(this@SplashActivity) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    // The stored user id is a 10-digit mobile number
    private fun isValidMobileNumber(input: String): Boolean {
        // With ^, $ and matches(), the whole string must be exactly ten digits, so "98765 43210"
        // and "+919876543210" fail; without the UNICODE flag, \d matches only ASCII 0 to 9.
        val pattern = "^\\d{10}$"
        val p = Pattern.compile(pattern)
        return p.matcher(input).matches()
    }

    /**
     * Compares the installed version through ForceUpdatePlayChecker. No update opens HomeActivity
     * and passes the splash's launch extras under "notification"; an update shows the Play Store
     * dialog.
     */
    private fun checkPlayStoreUpdateAvailable() {
        Log.e("update_check", "yes")
        try {
            val pInfo: PackageInfo? = try {
                packageManager.getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A failed package lookup leaves pInfo null, and the !! throw lands in the outer
            // catch, which opens HomeActivity.
            ForceUpdatePlayChecker(
                pInfo!!.versionName,
                this@SplashActivity,
                object : ForceUpdatePlayChecker.OnResultListener {
                    override fun onNoUpdate() {
                        Log.e("intent", "1")
                        startActivity(
                            newIntent<HomeActivity>(this@SplashActivity) {
                                putExtra("notification", intent.extras)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                        )
                    }

                    override fun showUpdateDialog(latestVersion: String, isForceUpdate: Boolean) {
                        var alert = AlertDialog.Builder(this@SplashActivity)
                            .setTitle("New version available")
                            .setMessage("Please, update app to new version to continue reposting.")
                            .setPositiveButton("Update") { dialog, which ->
                                try {
                                    val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                } catch (exception: Exception) {
                                    exception.printStackTrace()
                                }
                            }
                        if (!isForceUpdate) {
                            alert.setCancelable(true)
                            // An optional update can be declined, and the declined version is
                            // stored in versionSkipped before going Home.
                            alert.setNegativeButton("No, thanks") { dialog, which ->
                                appPreferenceManager.versionSkipped = latestVersion
                                dialog.dismiss()
                                startActivity(
                                    newIntent<HomeActivity>(this@SplashActivity) {
                                        putExtra("notification", intent.extras)
                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                )
                            }
                        } else {
                            // A forced update cannot be dismissed; the only way out besides
                            // updating is Exit, which finishes the splash.
                            dismissProgress()
                            alert.setCancelable(false)
                            alert.setNegativeButton(
                                "Exit"
                            ) { _, _ ->
                                finish()
                            }
                        }
                        alert.create().show()
                    }
                }
            ).execute()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Exception--", "exception")
            Log.e("intent", "3")
            startActivity(
                newIntent<HomeActivity>(this@SplashActivity) {
                    putExtra("notification", intent.extras)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    private fun checkAutoUpdateAvailable() {
        // Same dialog logic as the Play checker, except that declining an optional update stores
        // no skipped version.
        ForceUpdateChecker.with(this@SplashActivity).onUpdateNeeded(object :
            ForceUpdateChecker.OnUpdateNeededListener {
            override fun onUpdateAvailable(updateUrl: String, isForceUpdate: Boolean) {
                var alert = AlertDialog.Builder(this@SplashActivity)
                    .setTitle("New version available")
                    .setMessage("Please, update app to new version to continue reposting.")
                    .setPositiveButton("Update") { dialog, which ->
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                if (!isForceUpdate) {
                    alert.setCancelable(true)
                    alert.setNegativeButton("No, thanks") { dialog, which ->
                        dialog.dismiss()
                        startActivity(
                            newIntent<HomeActivity>(this@SplashActivity) {
                                putExtra("notification", intent.extras)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                        )
                    }
                } else {
                    dismissProgress()
                    alert.setCancelable(false)
                    alert.setNegativeButton(
                        "Exit"
                    ) { _, _ ->
                        finish()
                    }
                }
                alert.create().show()
            }

            override fun onNoUpdate() {
                Log.e("intent", "4")
                startActivity(
                    newIntent<HomeActivity>(this@SplashActivity) {
                        putExtra("notification", intent.extras)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            }
        }).check()
    }

    private fun redirectToHome() {
        Log.e("redirect_home", "received")
        val packageVersionName = packageManager.getPackageInfo(packageName, 0).versionName
        // For example, a stored "1.2" with an installed "1.3" empties the cart once and stores
        // "1.3", so the next launch does not clear it again.
        if (packageVersionName != appPreferenceManager.versionName) {
            appPreferenceManager.clearCartItems()
            appPreferenceManager.versionName =
                packageManager.getPackageInfo(packageName, 0).versionName
        }


        // A no-argument Handler posts to the calling thread's looper, here the main thread, and
        // waits 1000 ms before routing.
        Handler().postDelayed({
            // No stored email means no signed-in user, so the device token update and the update
            // check are skipped.
            if (appPreferenceManager.userEmail.isEmpty()) {
                startActivity(
                    newIntent<WelcomeActivity>(this@SplashActivity) {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            } else {
                Log.e("update_device_token", "received")
                updateDeviceToken()
            }
        }, 1000)
    }

    /**
     * Must run before redirectToHome's delayed callback reaches updateDeviceToken, which reads
     * splashViewModel.
     */
    private fun attachViewModel(){
        splashViewModel=ViewModelProvider(this)[SplashViewModel::class.java]
    }
}
