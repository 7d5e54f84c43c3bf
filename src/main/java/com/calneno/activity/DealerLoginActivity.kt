/*
 * Runs a dealer login in up to three rounds through SignupLoginViewModel.accessDealerLogin: first
 * with the GSTIN alone, then with the GSTIN and a chosen or typed e-mail, then with an OTP as
 * well. Each submit checks only the fields that are currently shown. When a reply succeeds, which
 * name fields are visible decides the next step. The GSTIN-only round fills `customers` and shows
 * either a spinner or a free-text user name field. The name round reveals the OTP field, and a
 * success with a non-empty OTP replaces the task with SignUpLoginActivity.
 */
package com.calneno.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter

import androidx.lifecycle.ViewModelProvider

import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.hide
import com.calneno.extension.isEmpty
import com.calneno.extension.show
import com.calneno.model.CustomerData
import com.calneno.viewmodel.SignupLoginViewModel

import kotlinx.android.synthetic.main.activity_dealer_login.*

import java.util.Locale

class DealerLoginActivity : BaseActivity(){

    var otpDialog: Dialog?=null
    private lateinit var signupLoginViewModel:SignupLoginViewModel
    /**
     * Backs the spinner's adapter, so sprUserName's selected position indexes straight into it;
     * prepareUserNames replaces it before building each new adapter.
     */
    var customers = arrayListOf<CustomerData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_login)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Keep the whole screen out of autofill
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
        attachViewModel()
        initView()
        prepareClickListener()
    }

    private fun prepareClickListener(){
        btnSubmit.setOnClickListener {
            // A GSTIN must be exactly 15 characters; it is upper-cased only when sent.
            if(etGstIn.isEmpty() || etGstIn.getInputText().length != 15){
                etGstIn.error = "Enter valid GSTIN"
                return@setOnClickListener
            }
            // Name and OTP fields are validated only while visible, so earlier rounds pass with
            // them hidden.
            if(etUserName.visibility == View.VISIBLE){
                if(etUserName.isEmpty()){
                    etUserName.error = "Enter Username"
                    return@setOnClickListener
                }
            }
            if(llOtp.visibility == View.VISIBLE){
                if(etOtp.isEmpty()){
                    etOtp.error = "Enter Otp"
                    return@setOnClickListener
                }
            }
            // accessDealerLogin treats a non-empty otp as the final round, so whatever is in etOtp
            // decides which branch a success takes.
            accessDealerLogin(etOtp.getInputText())
        }
    }


    private  fun accessDealerLogin(otp: String = "") {
        showProgress()
        var email = ""
        // A typed user name takes precedence over the spinner; if neither is shown, as in the
        // GSTIN-only round, the e-mail is sent empty.
        if(etUserName.visibility == View.VISIBLE){
            email = etUserName.getInputText()
        }
        else if(rlUserName.visibility == View.VISIBLE){
            // Every entry prepareUserNames keeps has a non-empty e-mail.
            email = customers[sprUserName.selectedItemPosition].e_Mail!!
        }

        val gstI = etGstIn.getInputText().uppercase(Locale.getDefault())

        signupLoginViewModel.accessDealerLogin(gstI, email, otp).observe(
            this
        ) { loginOutput ->
            try {
                dismissProgress()
                // A null reply is ignored after the progress indicator has already been dismissed.
                if (loginOutput == null) return@observe
                if (loginOutput.resultCode == 1) {
                    showToast(loginOutput.resultMsg)

                    if(otp.isNotEmpty()){
                        val intent = Intent(this, SignUpLoginActivity::class.java)
                        intent.putExtra("tab_selection", 0)
                        // Clearing the task means back navigation cannot return to this login
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    else{
                        // With neither name field shown, this success answers the GSTIN-only
                        // round; locking the GSTIN keeps later rounds on the GSTIN the customers
                        // were fetched for.
                        if(etUserName.visibility != View.VISIBLE && rlUserName.visibility != View.VISIBLE){
                            etGstIn.isFocusable = false
                            etGstIn.isFocusableInTouchMode = false
                            prepareUserNames(loginOutput.customer!!)
                            return@observe
                        }

                        // The name round succeeded, so the chosen name is frozen before the OTP is
                        // asked for.
                        sprUserName.isEnabled = false
                        etUserName.isEnabled = false
                        llOtp.show()
                    }
                }
                else {

                    showToast(loginOutput.resultMsg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps the first entry for each distinct e-mail, in order, and drops entries with a null or
     * empty e-mail. For example, a@x, empty, a@x, b@x gives [a@x, b@x] and shows the spinner. If
     * no entry has an e-mail, the spinner is hidden and an empty free-text field is shown instead.
     */
    private fun prepareUserNames(customerOutput: ArrayList<CustomerData>){
        customers = arrayListOf()
        var isEmail = false
        for(i in customerOutput.indices) {
            if (!customerOutput[i].e_Mail.isNullOrEmpty()) {
                if (customers.isNotEmpty()) {
                    // Only one entry per e-mail address
                    if (customers.none { it.e_Mail == customerOutput[i].e_Mail })
                    {
                        customers.add(customerOutput[i])
                    }
                } else {
                    customers.add(customerOutput[i])
                }
                isEmail = true
            }
        }
        if (isEmail) {
            // ArrayAdapter labels each CustomerData with its toString().
            val adapter = ArrayAdapter(this, R.layout.item_spinner, customers)
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            sprUserName.adapter = adapter
            rlUserName.show()
            tvUserNameHint.show()
            etUserName.hide()
        }
        else{
            rlUserName.hide()
            tvUserNameHint.show()
            etUserName.show()
            etUserName.setText("")
        }
    }

    private fun initView(){
        iv_forgot_back.setOnClickListener { onBackPressed() }
    }

    private fun attachViewModel() {
        signupLoginViewModel =
            ViewModelProvider(this).get(SignupLoginViewModel::class.java)
    }
}
