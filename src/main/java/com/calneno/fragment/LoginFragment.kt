/*
 * Runs the login screen: it checks the email and password fields, sends the credentials through
 * SignupLoginViewModel, and on a result code of 1 stores the customer's name, email and DBID in
 * appPreferenceManager. It then registers the device's Firebase token, and that call opens
 * HomeActivity as a fresh task. The click listeners are set before the ViewModels are bound, which
 * works because the listeners only reach the ViewModels when tapped. Each network callback
 * dismisses the progress indicator that baseActivity showed before the request.
 */
package com.calneno.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.isValidEmail
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.ForgotPasswordActivity
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseFragment
import com.calneno.extension.inputText
import com.calneno.viewmodel.BaseViewModel
import com.calneno.viewmodel.SignupLoginViewModel
import kotlinx.android.synthetic.main.fragment_login.*
import java.util.Locale

/**
 * Login fragment class
 */
class LoginFragment : BaseFragment() {

    private lateinit var baseViewModel: BaseViewModel
    private lateinit var signupLoginViewModel: SignupLoginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prepareClickListener()
        attachViewModel()
    }

    private fun prepareClickListener() {
        // The request is sent only when isValid passes, so an empty password or a malformed email
        // never reaches the ViewModel.
        btnLogin.setOnClickListener {
            if (isValid()) {
                baseActivity.showProgress()
                signupLoginViewModel.accessLogin(
                    etEmail.inputText.toLowerCase(
                        Locale.getDefault()
                    ).trim(),
                    etPassword.inputText
                ).observe(baseActivity, Observer {
                    baseActivity.dismissProgress()
                    if (it != null) {
                        // Only result code 1 counts as success; any other non-null result just
                        // shows its message in the toast below.
                        if (it.resultCode == 1) {
                            appPreferenceManager.userName = it.customerName
                            // The email is normalized the same way as in the request, because
                            // updateDeviceToken later reads it back from preferences.
                            appPreferenceManager.userEmail = etEmail.inputText.toLowerCase(
                                Locale.getDefault()
                            ).trim()
                            appPreferenceManager.userDBID = it.DBID
                            // This must follow the preference writes, since the token request
                            // sends appPreferenceManager.userEmail.
                            updateDeviceToken()
                        }
                        // The server message is shown for success and failure alike.
                        baseActivity.showToast(it.resultMsg)
                    }
                })
            }
        }
        tvForgotPassword.setOnClickListener {
            val intent = Intent(baseActivity, ForgotPasswordActivity::class.java)
            // A negative request code means no result is delivered back to baseActivity.
            baseActivity.startActivityForResult(intent, -1, null)
        }
    }

    private fun attachDeviceDetails() {
        baseViewModel.attachDeviceDetails(
            etEmail.inputText.toLowerCase(Locale.getDefault()),
            etPassword.inputText,
            "Android",
            ""
        )?.observe(baseActivity, Observer {
            baseActivity.dismissProgress()
            if (it != null) {
                if (it.resultCode == "1") Log.e("success", "success")
            }
        })
    }

    /**
     * Sends the stored email, Firebase token, app version and device name, and it runs only after
     * a successful login.
     */
    private fun updateDeviceToken() {
        baseActivity.showProgress()
        Log.e("device_os", Build.VERSION.SDK_INT.toString())

        signupLoginViewModel.updateDeviceToken(
            appPreferenceManager.userEmail,
            appPreferenceManager.firebaseToken,
            baseActivity.getAppVersion().toString(),
            baseActivity.getDeviceName().toString()
        ).observe(baseActivity, Observer {
            baseActivity.dismissProgress()
            if (it != null) {
                // Every branch, whether the result is 1, some other code or null, starts
                // HomeActivity with NEW_TASK and CLEAR_TASK, which removes the login screen from
                // the back stack; only a non-1 result also shows a toast.
                if (it.resultCode == 1) {
                    val intent = Intent(baseActivity, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    baseActivity.startActivityForResult(intent, -1, null)
                } else {
                    baseActivity.showToast(it.resultMsg)
                    val intent = Intent(baseActivity, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    baseActivity.startActivityForResult(intent, -1, null)
                }
            } else {
                val intent = Intent(baseActivity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                baseActivity.startActivityForResult(intent, -1, null)
            }
        })
    }

    /**
     * Both checks always run, so errors for the email and the password can be shown together
     * instead of stopping at the first failure.
     */
    private fun isValid(): Boolean {
        var valid = true

        if (!etEmail.inputText.isValidEmail()) {
            etEmail.error = "Please enter valid email"
            valid = false
        }
        if (etPassword.inputText.isEmpty()) {
            etPassword.error = "Please enter password"
            valid = false
        }
        return valid
    }

    private fun attachViewModel() {
        // Both ViewModels are scoped to this fragment, so they are discarded when the fragment is
        // destroyed.
        signupLoginViewModel = ViewModelProvider(this).get(SignupLoginViewModel::class.java)
        baseViewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
