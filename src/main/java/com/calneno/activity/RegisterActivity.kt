/*
 * Shows the registration form, checks the five inputs and sends them to the view model's
 * registerUser call, then observes the LiveData it returns. When the first result has resultCode
 * 1, the task is cleared and SignUpLoginActivity is opened on pager page 0, the login page, and
 * the server's message is toasted whether or not registration worked. onCreate sets the layout
 * first, then attaches the view model, then wires the back button and agreement text, then the
 * sign-up button. The agreement line is a single string with two ClickableSpans whose offsets come
 * from the lengths of its four parts, each span opening WebViewActivity with a url and title.
 */
package com.calneno.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.braladex.extension.isValidEmail
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.isEmpty
import com.calneno.viewmodel.SignupLoginViewModel
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    private lateinit var signupLoginViewModel: SignupLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        /*Exclude this screen and its children from autofill.*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // Must run before prepareClickListener so the lateinit view model exists before the first
        // sign-up tap.
        attachViewModel()
        initView()
        prepareClickListener()
    }

    /**
     * this method will add click listener to views(button).
     */
    private fun prepareClickListener() {
        btnSignup.setOnClickListener {
            if (isValid()) {
                // The progress shown here is dismissed only inside the observer, once a result
                // arrives.
                showProgress()
                val contactPerson = etContactPerson.getInputText()
                val legalName = etTradeName.getInputText()
                val gstNo = etGstNumber.getInputText()
                val email = etEmail.getInputText()
                val phoneNumber = etPhoneNumber.getInputText()
                // Every valid tap calls registerUser again and adds a new observer bound to this
                // activity's lifecycle.
                signupLoginViewModel.registerUser(contactPerson, legalName, gstNo, email, phoneNumber)
                    .observe(this@RegisterActivity, Observer {
                        dismissProgress()
                        // A null or empty list only dismisses the progress, with no toast and no
                        // navigation; only element 0 is read.
                        if (it != null && !it.isEmpty()) {
                            if (it[0].resultCode == 1) {
                                // Both flags together remove this screen and the rest of the task,
                                // so Back cannot return to the form.
                                startActivity(Intent(this@RegisterActivity, SignUpLoginActivity::class.java).apply {
                                    putExtra("tab_selection", 0)
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NEW_TASK))
                                })
                            }
                            showToast(it[0].resultMsg, Toast.LENGTH_LONG)
                        }
                    })
            }
        }
    }

    /**
     * this method will validate edittext.
     *
     * @return it will return true if edittext is valid, Otherwise it will return false.
     */
    private fun isValid(): Boolean {
        // Each check runs instead of returning early, so every invalid field gets its error shown
        // in one tap.
        var isValid = true
        if (etContactPerson.isEmpty()) {
            etContactPerson.error = "Please enter contact person name"
            isValid = false
        }

        if (etTradeName.isEmpty()) {
            etTradeName.error = "Please enter legal name/trade name"
            isValid = false
        }

        // The GST number must be exactly 15 characters; nothing checks which characters they are,
        // so "ABC" or any 16-character text fails.
        if (etGstNumber.isEmpty() || etGstNumber.getInputText().length != 15) {
            etGstNumber.error = "Please enter valid GST number"
            isValid = false
        }

        if (!etEmail.getInputText().isValidEmail()) {
            etEmail.error = "Please enter valid email"
            isValid = false
        }

        // Only the length is checked: exactly 10 characters passes, so a 9-character entry shows
        // the error.
        if (etPhoneNumber.getInputText().length != 10) {
            etPhoneNumber.error = "Please enter valid phone number"
            isValid = false
        }
        return isValid
    }

    /**
     * this method will attach viewmodel.
     */
    private fun attachViewModel() {
        signupLoginViewModel = ViewModelProvider(this).get(SignupLoginViewModel::class.java)
    }

    /**
     * this method will initialize view(back button, agreement text).
     */
    private fun initView() {
        ivBack.setOnClickListener { onBackPressed() }
        prepareAgreementText()
    }

    /**
     * Builds the agreement text with clickable terms and privacy policy links.
     */
    private fun prepareAgreementText() {
        val firstText = resources.getString(R.string.by_signing_up_you_agree_to_our)
        val firstSpace = " "
        val secondText = resources.getString(R.string.terms)
        val thirdText = resources.getString(R.string.and)
        val forthText = resources.getString(R.string.privacy_policy)
        // Assembled as first + " " + terms + " " + and + " " + privacy; the span offsets below
        // assume this exact order and single spaces.
        val agreementText: String =
            firstText.plus(firstSpace).plus(secondText).plus(firstSpace).plus(thirdText).plus(firstSpace)
                .plus(forthText)

        val spannableString = SpannableString(agreementText)
        // Grey runs from the end of the first part to the end of the string, so it covers the
        // space and all three later parts.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGray)),
            firstText.length,
            agreementText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val firstClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@RegisterActivity, WebViewActivity::class.java).apply {
                    putExtra("url", "https://www.dealerportal.example/terms-of-use")
                    putExtra("title", getString(R.string.terms_and_conditions))
                })
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // super keeps the link colour, and this removes only the underline.
                ds.isUnderlineText = false
            }
        }
        // If the first part has 30 characters and terms has 5, this span covers offsets 31 to 36,
        // skipping the space at 30.
        spannableString.setSpan(
            firstClickableSpan,
            firstText.length.plus(firstSpace.length),
            firstText.length.plus(firstSpace.length).plus(secondText.length),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val secondClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@RegisterActivity, WebViewActivity::class.java).apply {
                    putExtra("url", "http://www.dealerportal.example/dd-privacy-policy")
                    putExtra("title", getString(R.string.privacy_policy))
                })
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // With those lengths and a 3-character "and", the start is 30+1+5+1+3+1 = 41 and the end
        // is 41 plus the privacy text length.
        spannableString.setSpan(
            secondClickableSpan,
            firstText.length.plus(firstSpace.length).plus(secondText.length).plus(firstSpace.length)
                .plus(thirdText.length).plus(firstSpace.length),
            firstText.length.plus(firstSpace.length).plus(secondText.length).plus(firstSpace.length)
                .plus(thirdText.length).plus(firstSpace.length).plus(forthText.length),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvPrivacyPolicy.text = spannableString
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops a tapped link from being drawn with a background colour.
        tvPrivacyPolicy.highlightColor = Color.TRANSPARENT
    }
}
