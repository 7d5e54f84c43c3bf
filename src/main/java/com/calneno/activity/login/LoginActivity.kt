/*
 * Dealer login screen: it takes a ten-digit mobile number, sends it through SignupLoginViewModel,
 * and on result code 1 opens the OTP screen with the returned user name and customer name. A tick
 * icon on the number field turns colored when the text is exactly ten characters long, and the
 * same length check gates the OTP button. A styled line under the form links to the registration
 * screen. onCreate attaches the view model before building the views, because the click path in
 * accessMobileLogin reads the lateinit field.
 */
package com.calneno.activity.login

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.launchActivity
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.isEmpty
import com.calneno.viewmodel.SignupLoginViewModel
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    private lateinit var signupLoginViewModel: SignupLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        attachViewModel()
        newVncDealer()
        initView()
    }

    private fun attachViewModel() {
        signupLoginViewModel = ViewModelProvider(this).get(SignupLoginViewModel::class.java)
    }

    private fun newVncDealer() {
        val clickHere = resources.getString(R.string.click_here)
        val ssBuilder = SpannableString("If you wish to become a dealer, please $clickHere")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                launchActivity<NewRegisterActivity>()
            }

            override fun updateDrawState(textpaint: TextPaint) {
                super.updateDrawState(textpaint)
                // Drops the default link underline, so only the gray color marks the link.
                textpaint.isUnderlineText = false
            }
        }
        // The offsets count characters of the fixed prefix. "If you wish to become a dealer,
        // please " is 39 characters long, so the clickable range runs from 39 to 39 plus the
        // length of click_here. The gray color starts one earlier, at 38, and runs to the end.
        // Rewording the prefix shifts both ranges.
        ssBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.colorGray)),38,ssBuilder.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssBuilder.setSpan(clickableSpan, 39,clickHere.length + 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvLoginToSignUp.text = ssBuilder
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // transparent highlight hides the press tint.
        tvLoginToSignUp.movementMethod = LinkMovementMethod.getInstance()
        tvLoginToSignUp.highlightColor = Color.TRANSPARENT

    }

    private fun initView() {
        etLoginMobile.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(this,R.drawable.ic_tick_default),null)
        etLoginMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Ten characters is the accepted phone length, matching the button check. Null or
                // any other length restores the default tick.
                if (p0 != null && p0.length == 10) {
                    etLoginMobile.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(this@LoginActivity,R.drawable.ic_tick_color),null)
                } else {
                    etLoginMobile.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(this@LoginActivity,R.drawable.ic_tick_default),null)
                }
            }
        })


        btnLoginOtp.setOnClickListener {
            // The same ten-character rule as the tick icon, so the button only proceeds when the
            // icon is colored.
            if(isEmpty(etLoginMobile) || etLoginMobile.getInputText().length != 10){
                showToast("Please enter valid phone number")
            } else {
                accessMobileLogin()
            }
        }


    }

    private fun accessMobileLogin() {
        showProgress()
        // Observes the returned LiveData for this activity's lifecycle. Progress is dismissed on
        // every emission, including null, before the result is inspected.
        signupLoginViewModel.accessDealerLoginNew(etLoginMobile.getInputText()).observe(this, Observer {
            try {
                dismissProgress()
                if (it == null) return@Observer
                // Result code 1 means success. Both outcomes toast resultMsg, and only success
                // opens OtpActivity with the MOBILE and NAME extras.
                if(it.resultCode == 1){
                    showToast(it.resultMsg)
                    launchActivity<OtpActivity> {
                        putExtra("MOBILE",it.userName)
                        putExtra("NAME",it.customerName)
                    }
                } else {
                    showToast(it.resultMsg)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        })
    }

}
