/*
 * Drives a sign-up screen with two flows: a new-dealer registration form sent through
 * SignupLoginViewModel.registerUser, and a staged dealer login through accessDealerLogin that
 * moves from GSTIN, to a username, to an OTP. The login stage is chosen from which inputs are
 * visible and whether OTP text was typed, and customers keeps the accounts whose order matches the
 * username spinner. onViewCreated must run its setup in order, because the listeners use the view
 * model and the OTP stage posts to the handler made in initView. Three spanned text views carry
 * tappable links to other activities, and a delayed runnable opens a help dialog three minutes
 * after an OTP is requested unless the fragment is destroyed first.
 */
package com.calneno.fragment

import android.Manifest.permission.CALL_PHONE
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.braladex.extension.isValidEmail
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.DealerLoginActivity
import com.calneno.activity.RegisterActivity
import com.calneno.activity.SignUpLoginActivity
import com.calneno.activity.WebViewActivity
import com.calneno.base.BaseFragment
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.CustomerData
import com.calneno.viewmodel.SignupLoginViewModel

import kotlinx.android.synthetic.main.fragment_sign_up.*
import kotlinx.android.synthetic.main.fragment_sign_up.view.*

import java.util.ArrayList
import java.util.Locale

class SignUpFragment : BaseFragment() {

    private lateinit var signupLoginViewModel: SignupLoginViewModel
    /**
     * Accounts with a distinct, non-empty email, filled by prepareUserNames; position i here is
     * position i in sprUserName, which accessDealerLogin relies on to read the chosen email.
     */
    var customers: ArrayList<CustomerData> = ArrayList()
    /**
     * Opens the OTP help dialog; built in initView, posted by accessDealerLogin once an OTP is
     * sent, and removed in onDestroy.
     */
    var runnable: Runnable? = null
    var handler: Handler? = null

    companion object {
        fun newInstance(): SignUpFragment {
            return SignUpFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * Order matters: attachViewModel fills the lateinit view model before any listener can use it,
     * and initView creates handler and runnable, which accessDealerLogin dereferences with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachViewModel()
        initView()
        prepareAgreementText()
        prepareNewUserText()
        prepareClickListener()
        prepareNewUserName()
    }

    /**
     * requireView throws IllegalStateException if this is called while the fragment has no view.
     */
    fun setOtp(otp: String) {
        requireView().etOtp.setText(otp)
    }

    private fun prepareNewUserText() {
        val clickableText = resources.getString(R.string.click_here)

        // The span offsets below are tied to this literal: the text before the link, ending in its
        // space, is 56 characters, so the link starts at 56 while the grey colour starts at 55, on
        // that space. Rewording the sentence means recomputing both numbers.
        val string = "If you wish to become a new dealer of Acme Corp, please $clickableText"
        val spannableString = SpannableString(string)
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    baseActivity!!,
                    R.color.colorGray
                )
            ), 55, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(baseActivity, RegisterActivity::class.java)
                baseActivity!!.startActivity(intent)
            }

            // The superclass applies link colour and underline; only the underline is turned off,
            // and the other spans in this class repeat this.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan1, 56, 56 + clickableText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().tvNewUser.text = spannableString
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text shows
        // but does nothing, and the transparent highlight hides the tap flash.
        requireView().tvNewUser.movementMethod = LinkMovementMethod.getInstance()
        requireView().tvNewUser.highlightColor = Color.TRANSPARENT


    }

    private fun initView() {
        // Handler() binds to the looper of the calling thread, which is the main thread here, so
        // the runnable later builds the dialog on the UI thread.
        handler = Handler()
        runnable = Runnable { showDialog() }
    }

    /**
     * Builds a dialog that cannot be cancelled, whose text offers a tappable phone number; OK is
     * the only way out and restarts SignUpLoginActivity. A non-empty description replaces the
     * spanned text, dropping the link; the runnable always passes the default empty string.
     */
    private fun showDialog(description: String = "") {
        val dialog = Dialog(baseActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_success)
        val partOne = "If you haven't received the OTP, please call"
        val partTwo = "+91 5550 123456"
        val string = "$partOne $partTwo"
        val spannableString = SpannableString(string)
        // Colour starts at partOne.length, on the separating space, while the clickable span below
        // starts one character later at the number itself.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    baseActivity!!,
                    R.color.colorBlack
                )
            ), partOne.length, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    // The outcome may arrive later through onRequestPermissionsResult, which
                    // forwards to permissionChecker so that one of the onSuccess, onDenied or
                    // onNeverAskAgain callbacks runs.
                    permissionChecker.check(arrayListOf(CALL_PHONE)).onSuccess {
                        val uri = Uri.parse("tel:+915550123456")
                        val intent = Intent(Intent.ACTION_CALL, uri)
                        // ACTION_CALL dials directly and throws SecurityException without
                        // CALL_PHONE, so the grant is checked again before starting the call.
                        if (ActivityCompat.checkSelfPermission(
                                baseActivity!!,
                                CALL_PHONE
                            ) == PackageManager.PERMISSION_GRANTED
                        )
                            baseActivity!!.startActivity(intent)
                    }.onDenied {
                        baseActivity!!.showToast("Please accept call permission")
                    }.onNeverAskAgain {
                        baseActivity!!.showToast("Please accept call permission from app settings")
                    }.run()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan1,
            partOne.length + 1,
            partOne.length + 1 + partTwo.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        dialog.findViewById<TextView>(R.id.tvDetails).text = spannableString
        dialog.findViewById<TextView>(R.id.tvDetails).movementMethod =
            LinkMovementMethod.getInstance()
        dialog.findViewById<TextView>(R.id.tvDetails).highlightColor = Color.TRANSPARENT
        if (description.isNotEmpty()) {
            dialog.findViewById<TextView>(R.id.tvDetails).text = description
        }

        dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
            dialog.dismiss()
            val intent = Intent(baseActivity, SignUpLoginActivity::class.java)
            intent.putExtra("tab_selection", 0)
            // The two flags start SignUpLoginActivity in a fresh task and drop the current back
            // stack, so back does not return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            baseActivity!!.startActivity(intent)
        }
        dialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Without this forwarding the permission callbacks in showDialog never fire after the
        // system prompt.
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * With string1 of length n, grey runs from n to the end and the link covers n+1 up to
     * n+1+clickableText.length, skipping the joining space.
     */
    private fun prepareNewUserName() {
        val string1 = resources.getString(R.string.existing_dealer_don_t_have_username)
        val clickableText = resources.getString(R.string.click_here)
        val string = "$string1 $clickableText"

        val spannableString = SpannableString(string)
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    baseActivity!!,
                    R.color.colorGray
                )
            ), string1.length, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(baseActivity, DealerLoginActivity::class.java)
                baseActivity!!.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan1, string1.length + 1, string1.length + 1 + clickableText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().tvForgotUserName.text = spannableString
        requireView().tvForgotUserName.movementMethod = LinkMovementMethod.getInstance()
        requireView().tvForgotUserName.highlightColor = Color.TRANSPARENT
    }

    private fun prepareClickListener() {
        requireView().btnSignup.setOnClickListener {
            // isValid marks every bad field before returning, so nothing is sent until all fields
            // pass.
            if (isValid()) {
                showProgress()
                signupLoginViewModel.registerUser(
                    ContactPerson = etContactPerson.getInputText(),
                    TradeName = etTradeName.getInputText(),
                    GSTIN = etGstNumber.getInputText(),
                    Email = etEmail.getInputText(),
                    Phone = etPhoneNumber.getInputText()
                ).observe(viewLifecycleOwner, Observer {
                    dismissProgress()
                    // Only the first element is read: resultCode 1 clears the form, and its
                    // message is shown either way. A null or empty list only hides the progress.
                    if (it != null && it.isNotEmpty()) {
                        if (it[0].resultCode == 1) {
                            clearRegisterText()
                        }
                        baseActivity!!.showToast(it[0].resultMsg, Toast.LENGTH_LONG)
                    }
                })
            }
        }
        requireView().btnSubmit.setOnClickListener {
            // GSTIN is required and must be exactly 15 characters
            if (etGstIn.isEmpty() || etGstIn.getInputText().length != 15) {
                etGstIn.error = "Enter valid GSTIN"
                return@setOnClickListener
            }
            // Username and OTP are required only while their inputs are shown, which lets this one
            // button serve every login stage.
            if (etUserName.visibility == View.VISIBLE) {
                if (etUserName.isEmpty()) {
                    etUserName.error = "Enter Username"
                    return@setOnClickListener
                }
            }
            if (requireView().llOtp.visibility == View.VISIBLE) {
                if (etOtp.isEmpty()) {
                    etOtp.error = "Enter Otp"
                    return@setOnClickListener
                }
            }
            // The OTP text is passed even before the OTP row is shown; accessDealerLogin treats an
            // empty value as one of the earlier stages.
            accessDealerLogin(etOtp.getInputText())
        }
    }

    /**
     * Stage rules: no OTP and no visible username input sends GSTIN alone; a visible username
     * input with no OTP requests an OTP; a non-empty OTP completes login. Any resultCode other
     * than 1 shows resultMsg and changes nothing.
     */
    private fun accessDealerLogin(otp: String = "") {
        showProgress()
        var userName = ""
        if (etUserName.visibility == View.VISIBLE) {
            userName = etUserName.getInputText()
        } else if (requireView().rlUserName.visibility == View.VISIBLE) {
            // prepareUserNames puts only entries with a non-empty email into customers, so the !!
            // holds while the spinner adapter and the list stay in step.
            userName = customers[requireView().sprUserName.selectedItemPosition].e_Mail!!
        }
        signupLoginViewModel.accessDealerLogin(
            etGstIn.getInputText().uppercase(Locale.getDefault()),
            UserName = userName,
            OTP = otp
        ).observe(viewLifecycleOwner, Observer {
            try {
                dismissProgress()
                if (it == null) return@Observer
                if (it.resultCode == 1) {
                    // First-stage success: GSTIN is locked so the account list stays tied to it,
                    // and making a username input visible moves the next submit to the OTP stage.
                    if (otp.isEmpty() && etUserName.visibility != View.VISIBLE && requireView().rlUserName.visibility != View.VISIBLE) {
                        etGstIn.isFocusable = false
                        etGstIn.isFocusableInTouchMode = false
                        prepareUserNames(it.customer!!)
                    } else {
                        if (otp.isEmpty()) {
                            // The server message is shown beside the OTP label, the username
                            // inputs are frozen so the OTP stays tied to the chosen name, and the
                            // help dialog is scheduled for 3 × 60,000 = 180,000 ms later.
                            tvOtp.text = "OTP\n(${it.resultMsg})"
                            requireView().sprUserName.isEnabled = false
                            requireView().etUserName.isEnabled = false
                            requireView().llOtp.show()
                            handler!!.postDelayed(runnable!!, (DateUtils.MINUTE_IN_MILLIS * 3))
                        } else {
                            baseActivity!!.showToast(it.resultMsg)
                            // Final success restarts SignUpLoginActivity on tab 0 in a cleared
                            // task, the same as the help dialog's OK button.
                            val intent = Intent(baseActivity, SignUpLoginActivity::class.java)
                            intent.putExtra("tab_selection", 0)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            baseActivity!!.startActivity(intent)
                        }
                    }
                } else {
                    baseActivity!!.showToast(it.resultMsg)
                }
            } catch (e: Exception) {
                // A failure here, such as a null customer list meeting !!, is printed and the
                // screen is left as it is.
                e.printStackTrace()
            }
        })
    }

    /**
     * Keeps the first entry for each non-empty email, in order; emails [a, "", a, b, null] yield
     * customers [a, b]. isEmailAvailable becomes true if any entry had an email.
     */
    private fun prepareUserNames(customerOutput: ArrayList<CustomerData>) {
        customers = ArrayList()
        var isEmailAvailable = false
        customerOutput.forEachIndexed { index, it ->
            if (!it.e_Mail.isNullOrEmpty()) {
                if (customers.isNotEmpty()) {
                    if (customers.none { customer -> customer.e_Mail == customerOutput[index].e_Mail }) {
                        customers.add(customerOutput[index])
                    }
                } else {
                    customers.add(customerOutput[index])
                }
                isEmailAvailable = true
            }
        }
        // Either branch leaves a username input visible: the spinner when any email exists, else
        // an emptied free-text field.
        if (isEmailAvailable) {
            val userNameAdapter = ArrayAdapter(baseActivity!!, R.layout.item_spinner, customers)
            userNameAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            requireView().sprUserName.adapter = userNameAdapter
            requireView().rlUserName.show()
            requireView().tvUserNameHint.text = getString(R.string.user_name_no_email)
            requireView().tvUserNameHint.show()
            requireView().etUserName.hide()
        } else {
            requireView().rlUserName.hide()
            requireView().tvUserNameHint.text = getString(R.string.user_name)
            requireView().tvUserNameHint.show()
            requireView().etUserName.show()
            requireView().etUserName.setText("")
        }
    }

    private fun clearRegisterText() {
        etContactPerson.setText("")
        etTradeName.setText("")
        etGstNumber.setText("")
        etEmail.setText("")
        etPhoneNumber.setText("")
    }

    /**
     * Every check runs without returning early, so all errors show at once. Phone must be exactly
     * 10 characters; the GST number here only needs to be non-empty, unlike the 15-character GSTIN
     * check on the login form.
     */
    private fun isValid(): Boolean {
        var isValid = true
        if (etContactPerson.isEmpty()) {
            isValid = false
            etContactPerson.error = "Please enter contact person name"
        }
        if (etTradeName.isEmpty()) {
            isValid = false
            etTradeName.error = "Please enter legal name/trade name"
        }
        if (etGstNumber.isEmpty()) {
            isValid = false
            etGstNumber.error = "Please enter GST number"
        }
        if (!etEmail.getInputText().isValidEmail()) {
            isValid = false
            etEmail.error = "Please enter valid email"
        }
        if (etPhoneNumber.getInputText().length != 10) {
            isValid = false
            etPhoneNumber.error = "Please enter valid phone number"
        }

        return isValid
    }

    private fun attachViewModel() {
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes but is not shared with the activity.
        signupLoginViewModel = ViewModelProvider(this).get(SignupLoginViewModel::class.java)
    }

    private fun prepareAgreementText() {
        val string1 = resources.getString(R.string.by_submitting_you_agree_to_our)
        val terms = resources.getString(R.string.terms)
        val and = resources.getString(R.string.and)
        val privacyPolicy = resources.getString(R.string.privacy_policy)
        // Offsets follow from single spaces between parts: with string1, terms and "and" of
        // lengths 30, 5 and 3, terms spans 31 to 36 and the privacy link starts at 30+1+5+1+3+1 =
        // 41.
        val string = "$string1 $terms $and $privacyPolicy"

        val spannableString = SpannableString(string)
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    baseActivity!!,
                    R.color.colorGray
                )
            ), string1.length, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(baseActivity, WebViewActivity::class.java)
                // Both links open WebViewActivity with a url and a title extra taken from string
                // resources.
                intent.putExtra("url", "https://www.acmecorp.example/terms-of-use")
                intent.putExtra("title", getString(R.string.terms_and_conditions))
                baseActivity!!.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan1, string1.length + 1, string1.length + 1 + terms.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(baseActivity, WebViewActivity::class.java)
                intent.putExtra("url", "http://www.acmecorp.example/dd-privacy-policy")
                intent.putExtra("title", getString(R.string.privacy_policy))
                baseActivity!!.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan2,
            string1.length + 1 + terms.length + 1 + and.length + 1,
            string1.length + 1 + terms.length + 1 + and.length + 1 + privacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().tvPrivacyPolicy.text = spannableString
        requireView().tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
        requireView().tvPrivacyPolicy.highlightColor = Color.TRANSPARENT
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Drops a pending help dialog so it cannot run after the fragment is gone; any
            // exception is only printed.
            if (runnable != null) handler!!.removeCallbacks(runnable!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
