/*
 * Dealer registration form: it validates four fields and sends contact name, legal name, GST
 * number and phone through SignupLoginViewModel.registerUserNew. It then reacts to the first
 * element of the returned list. On result code 1 it clears the form and opens the login screen,
 * and for any non-empty result it shows the server message as a long toast. A footer holds two
 * clickable spans that open a web view for the terms and privacy pages, and a separate link
 * returns to login.
 */
package com.calneno.activity.login

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.launchActivity
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.WebViewActivity
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.isEmpty
import com.calneno.viewmodel.SignupLoginViewModel
import kotlinx.android.synthetic.main.activity_new_register.*

class NewRegisterActivity : BaseActivity() {

    private lateinit var signupLoginViewModel: SignupLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_register)
        attachViewModel()
        initView()
    }

    private fun attachViewModel() {
        signupLoginViewModel = ViewModelProvider(this).get(SignupLoginViewModel::class.java)
    }

    private fun initView() {
        privacyPolicyReg()
        tvRegToLogin.setOnClickListener {
            launchActivity<LoginActivity>()
        }
        btnRegisterSubmit.setOnClickListener {
            if(isValidRegister()){
                showProgress()
                // Each tap that passes validation observes the LiveData returned by this call. A
                // null or empty list only dismisses progress and shows nothing.
                signupLoginViewModel.registerUserNew(etRegName.getInputText(),etRegLegalName.getInputText(),etRegGst.getInputText(),etRegPhone.getInputText()).observe(this, androidx.lifecycle.Observer {
                    dismissProgress()
                    if(!it.isNullOrEmpty()){
                        // Only the first element is read, and code 1 means success. The toast
                        // shows for failure and success alike; on success it appears after the
                        // login screen has been launched.
                        if(it[0].resultCode == 1){
                            clearRegisterTextNew()
                            launchActivity<LoginActivity>()
                        }
                        showToast(it[0].resultMsg,Toast.LENGTH_LONG)
                    }
                })
            }
        }
    }

    // Every check runs instead of stopping at the first failure, so all invalid fields show their
    // errors at once. For example, an empty name and a nine-digit phone mark both fields, and the
    // result is false.
    private fun isValidRegister(): Boolean {
        var isValid = true
        if(isEmpty(etRegName)){
            isValid = false
            etRegName.error = "Please enter contact person name"
        }
        if(isEmpty(etRegLegalName)){
            isValid = false
            etRegLegalName.error = "Please enter legal name/trade name"
        }
        // The GST number must be exactly 15 characters. Only the length is checked here.
        if(isEmpty(etRegGst) || etRegGst.getInputText().length != 15){
            isValid = false
            etRegGst.error = "Please enter valid GST number"
        }
        // No separate isEmpty check is needed, because an empty entry has length 0 and already
        // fails the ten-character test.
        if(etRegPhone.getInputText().length != 10){
            isValid = false
            etRegPhone.error = "Please enter valid phone number"
        }
        return isValid
    }


    // Called only after a successful registration, just before navigating to login.
    private fun clearRegisterTextNew() {
        etRegName.setText("")
        etRegLegalName.setText("")
        etRegGst.setText("")
        etRegPhone.setText("")
    }

    private fun privacyPolicyReg() {
        // The span offsets depend on this text. The first appended string is 32 characters long,
        // so 32..37 covers "Terms" and 42..56 covers "Privacy Policy", leaving "and" as plain
        // text. Changing either string shifts every range below.
        val spanTxt: SpannableStringBuilder = SpannableStringBuilder()
        spanTxt.append("By submitting, you agree to our ")
        spanTxt.append("Terms and Privacy Policy")
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                launchActivity<WebViewActivity> {
                    putExtra("url", "https://www.sample-company.example/terms-of-use")
                    putExtra("title", getString(R.string.terms_and_conditions))
                }

            }
        }, 32, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                launchActivity<WebViewActivity> {
                    putExtra("url", "http://www.sample-company.example/privacy-policy")
                    putExtra("title", getString(R.string.privacy_policy))
                }

            }
        }, 42, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Black color and underline are applied to the same two ranges as the clickable spans, so
        // both read as links.
        spanTxt.setSpan(ForegroundColorSpan(Color.BLACK), 32, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTxt.setSpan(ForegroundColorSpan(Color.BLACK), 42, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTxt.setSpan(UnderlineSpan(), 32, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTxt.setSpan(UnderlineSpan(), 42, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvRegSignUp.setText(spanTxt)
        // The TextView needs LinkMovementMethod to dispatch taps to the ClickableSpans.
        tvRegSignUp.movementMethod = LinkMovementMethod.getInstance()
    }
}
