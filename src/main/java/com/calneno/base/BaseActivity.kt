/*
 * Abstract base activity that gives subclasses shared setup and helpers. attachBaseContext runs
 * first, injecting dependencies and wrapping the context with the stored language code. onCreate
 * then builds a non-cancelable loader dialog with a flipping animation and a PermissionChecker.
 * Subclasses wrap work in showProgress/dismissProgress, add products through addToCart, open a
 * two-button dialog with showDialog, and use helpers for the Firebase token, device name and app
 * version.
 */
package com.calneno.base

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.gcain.permissionhelper.PermissionChecker
import com.braladex.customviews.EasyFlipView
import com.braladex.extension.showToast
import com.google.firebase.iid.FirebaseInstanceId
import com.calneno.MyApplication
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.Products
import com.calneno.preferences.AppPreferenceManager
import com.calneno.utils.CommonUtils
import com.calneno.utils.MyContextWrapper
import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity() {

    var apiCode: Int = 0

    @Inject
    lateinit var appPreferenceManager: AppPreferenceManager

    @Inject
    lateinit var commonUtils: CommonUtils

    @Inject
    open lateinit var myContextWrapper: MyContextWrapper

    /**
     * Kept as a field, not a local, so the runnable can repost itself by name.
     */
    lateinit var runnableLoader: Runnable

    /**
     * Created in onCreate; calling showProgress before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var customProgressDialog: Dialog

    /**
     * Set in attachBaseContext, so it is ready before onCreate.
     */
    lateinit var myApplication: MyApplication

    lateinit var permissionChecker: PermissionChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // Both objects are built after super.onCreate, so they exist before any subclass code that
        // follows its own super call.
        initProgressDialog()
        initPermissionChecker()
    }

    /*
  Init RequestPermission
   */
    private fun initPermissionChecker() {
        permissionChecker = PermissionChecker(this)
    }


    /*
      Init ProgressDialog
     */
    private fun initProgressDialog() {
        customProgressDialog = Dialog(this)
        customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customProgressDialog.setCancelable(false)
        customProgressDialog.setCanceledOnTouchOutside(false)
        customProgressDialog.setContentView(R.layout.dialog_loader)

        val window = customProgressDialog.window
        // A transparent window background leaves only the dialog_loader content visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Returning true consumes every key. Back still closes the loader, because dismiss is
        // called directly and does not depend on the cancelable flag.
        customProgressDialog.setOnKeyListener { dialog, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
            }
            true
        }

        // Must run after setContentView, or the flip view is not found.
        val easyFlipView = customProgressDialog.findViewById<EasyFlipView>(R.id.easy_FlipView)
        easyFlipView.setFlipDurationInMs(150)
        easyFlipView.setFlipEnabled(true)
        // The runnable reschedules itself, so it keeps running at 300 ms whether or not the dialog
        // is showing, until the activity is destroyed.
        val handler = Handler()
        // Keeps flipping the loader view every 300 ms
        runnableLoader = Runnable {
            easyFlipView.flipTheView()
            if (!isDestroyed) handler.postDelayed(runnableLoader, 300)
        }
        handler.postDelayed(runnableLoader, 300)

    }

    /*
    Show Loading dialog
     */
    fun showProgress() {
        // The guard makes repeated calls harmless.
        if (!customProgressDialog.isShowing) {
            customProgressDialog.show()
        }
    }

    /*
    Dismiss Loading dialog
     */
    fun dismissProgress() {
        if (customProgressDialog.isShowing) {
            customProgressDialog.dismiss()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        myApplication = newBase.applicationContext as MyApplication
        // Injection must come before super, because the wrapper and the language code are needed
        // to build the wrapped context. The cast fails if the application is not MyApplication.
        myApplication.appComponent.inject(this)
        super.attachBaseContext(myContextWrapper.wrap(appPreferenceManager.languageCode))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the loader if it is still up, so its window is not left attached to a destroyed
        // activity.
        dismissProgress()
    }

    /*
    get device token
     */
    fun getDeviceToken() {
        // The token arrives asynchronously and is only stored in preferences. Tying the listener
        // to this activity stops the callback once the activity stops.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) { instanceIdResult ->
            appPreferenceManager.firebaseToken = instanceIdResult.token
        }
    }

    /*
    Logout function and clear all data
     */
    fun redirectLogin() {
        // Only clears all stored preferences; moving to a login screen is left to the caller.
        appPreferenceManager.clearAll()
    }


    /*
    Add and update items into cart
     */
    fun addToCart(products: Products) {
        // A Chainlink product missing either dimension gets length, height and quantity of 1.0,
        // overwriting any quantity it had; otherwise the product is stored unchanged.
        if (products.altUOM == "Chainlink" && (products.chnLength == null || products.chnHeight == null)) {
            products.chnLength = 1.0
            products.chnHeight = 1.0
            products.quantity = 1.0
        }
        appPreferenceManager.updateCartItems(products, true)
        showToast("Product added into cart!")
    }



    open fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive: manufacturer "acme" with model "acme x1" gives "Acme x1",
        // while model "X1" gives "Acme X1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Uppercases the first letter after each run of whitespace and keeps all other characters.
     * Digits do not use up the capital, so "hello 2go" becomes "Hello 2Go". Null or empty input is
     * returned as-is.
     */
    fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true

        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    open fun getAppVersion(): String {
        var appVersion = ""
        try {
            // If the package lookup fails, the method returns an empty string.
            appVersion = baseContext.packageManager.getPackageInfo(baseContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return appVersion
    }

    /*
    dialogClickListener
     */
    interface OnDialogClickListener {
        /**
         * The dialog is passed in because the buttons do not close it; the listener must dismiss
         * it.
         */
        fun onPositiveClick(dialog: Dialog)
        fun onNegativeClick(dialog: Dialog)
    }

    open fun showDialog(
        title: String = "", desc: String, positiveText: String,
        negativeText: String, onDialogClickListener: OnDialogClickListener
    ) {

        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_common)
        // An empty title hides the title view; the text is set either way.
        if (title.isNullOrEmpty()) {
            dialog.findViewById<TextView>(R.id.tvTitle).hide()
        } else {
            dialog.findViewById<TextView>(R.id.tvTitle).show()
        }
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvDescription).text = desc
        dialog.findViewById<Button>(R.id.btnPos).text = positiveText
        dialog.findViewById<Button>(R.id.btnNeg).text = negativeText

        dialog.findViewById<Button>(R.id.btnPos).setOnClickListener {
            onDialogClickListener.onPositiveClick(dialog)
        }
        dialog.findViewById<Button>(R.id.btnNeg).setOnClickListener {
            onDialogClickListener.onNegativeClick(dialog)
        }
        // The dialog is not cancelable, so only a listener that dismisses it can close it.
        dialog.show()
    }

}
