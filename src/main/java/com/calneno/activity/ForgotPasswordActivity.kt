/*
 * Sends a password-reset request for a typed e-mail through ForgotPasswordViewModel and reports
 * the server's message. The send button checks the e-mail format before any request is made. On
 * resultCode 1 the reply's message is shown as a long toast and the screen closes. Any other code
 * shows the message and leaves the screen open for another try, while a null reply only hides the
 * progress indicator.
 */
package com.calneno.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.isValidEmail
import com.calneno.viewmodel.ForgotPasswordViewModel

import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity() {

    lateinit var forgotPasswordViewModel: ForgotPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Keep the whole screen out of autofill
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
        initView()
        // Must run before any click reaches accessForgotPassword, which reads this lateinit field.
        attachViewModel()
        prepareClickListener()
    }

    private fun prepareClickListener(){
        btnSend.setOnClickListener {
            if(!etEmail.isValidEmail()){
                etEmail.error = "Enter valid email"
                return@setOnClickListener
            }
            accessForgotPassword()
        }
    }

    private fun accessForgotPassword(){
        showProgress()
        // The address is trimmed, so spaces around it are not sent with the request.
        forgotPasswordViewModel.accessForgotPassword(etEmail.getInputText().trim().toString()).observe(
            this
        ) { forgotPasswordOutput ->
            dismissProgress()
            if (forgotPasswordOutput != null) {
                if (forgotPasswordOutput.resultCode == 1) {
                    showToast(forgotPasswordOutput.resultMsg, Toast.LENGTH_LONG)
                    finish()
                } else {
                    showToast(forgotPasswordOutput.resultMsg)
                }
            }
        }
    }

    private fun attachViewModel() {
        forgotPasswordViewModel = ViewModelProvider(this).get(ForgotPasswordViewModel::class.java)
    }

    private fun initView(){
        iv_forgot_back.setOnClickListener { onBackPressed() }
    }
}
