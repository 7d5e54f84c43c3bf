/*
 * Runs the OTP step of dealer login: it shows the mobile number passed in, checks a typed or
 * SMS-filled four-digit code with the view model, and then sends the device token before opening
 * the home screen. SMS autofill uses the SMS User Consent API. The consent request starts in
 * onCreate, and a receiver registered while the screen is in the foreground turns the
 * retrieved-SMS broadcast into a consent prompt. The prompt's result returns through
 * onActivityResult to fill the OTP field. A two-minute countdown controls when the resend option
 * appears, and each successful resend restarts it.
 */
package com.calneno.activity.login

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.showToast
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseActivity
import com.calneno.model.DealerLoginModel
import com.calneno.receiver.OtpBroadcastReceiver
import com.calneno.viewmodel.SignupLoginViewModel
import kotlinx.android.synthetic.main.activity_otp.*
import java.util.regex.Matcher
import java.util.regex.Pattern

class OtpActivity : BaseActivity() {

    /**
     * Assigned in attachViewModel, which onCreate calls after initView, so only click and callback
     * code may use it.
     */
    private lateinit var signupLoginViewModel: SignupLoginViewModel
    private var smsBroadcastReceiver: OtpBroadcastReceiver? = null
    var otpBroadcastReceiver: OtpBroadcastReceiver? = null
    var userMobileNumber = ""
    var userName = ""
    /**
     * Request code that links the consent prompt started by the receiver to its result in
     * onActivityResult.
     */
    private val REQ_USER_CONSENT = 200
    private val OTP_REQUEST_CODE = 2022

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        // Starts the SMS consent request before the views are set up, so an SMS arriving early can
        // still be caught once the receiver is registered.
        startSmartUserConsent()
        getBundleDetails()
        initView()
        attachViewModel()
    }

    private fun getBundleDetails() {
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("MOBILE")) {
                // NAME is read only when MOBILE is present; both default to an empty string when
                // absent.
                userMobileNumber = intent.extras!!.getString("MOBILE","")
                userName=intent.extras!!.getString("NAME","")
            }
        }
    }

    private fun initView() {
        tvOtpNumber.text = userMobileNumber
        tvOtpNumber.visibility=View.VISIBLE

        // Tapping the shown number closes this screen.
        tvOtpNumber.setOnClickListener {
            finish()
        }

        btnOtpVerify.setOnClickListener {
            verifyOtp()
        }

        tvOtpResend.setOnClickListener {
            resendOtp()
        }

        showResendTimeView()
    }

    private fun attachViewModel() {
        signupLoginViewModel = ViewModelProvider(this).get(SignupLoginViewModel::class.java)
    }

    private fun showResendTimeView() {
        // Counts down 120000 ms in 1 s ticks; for example, at 75000 ms left it shows 75 / 60 = 1
        // minute and 75 % 60 = 15 seconds, as "01:15".
        object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds: Long = millisUntilFinished / 1000 % 60
                val minutes: Long = millisUntilFinished / 1000 / 60

               tvTime.text = String.format("%02d:%02d", minutes, seconds)
            }

            /**
             * When the countdown ends, the timer is hidden and the resend link is offered.
             */
            override fun onFinish() {
                hideProgressAndTime()
                showResendOtpView()
            }
        }.start()
    }

    private fun showProgressAndTime() {
        tvTime.visibility = View.VISIBLE
    }

    private fun hideProgressAndTime() {
        tvTime.visibility = View.INVISIBLE
    }

    private fun showResendOtpView() {
        llOtpResend.visibility = View.VISIBLE
    }

    private fun verifyOtp() {
        val verifyOtp = etLegalOTP.otp.toString()

        // Only the length is checked here: exactly four characters go to the server, and anything
        // else shows a toast.
        if (verifyOtp.length != 4) {
            Toast.makeText(this, "Please enter a valid OTP", Toast.LENGTH_SHORT).show()
        } else {
            accessLoginOtp(userMobileNumber, verifyOtp)
        }
    }

    private fun accessLoginOtp(mobileNumber: String, otp: String) {
        showProgress()
        signupLoginViewModel.accessDealerLoginOtp(mobileNumber,otp).observe(this,{ model: DealerLoginModel? ->
                try {
                    dismissProgress()
                    if (model == null) return@observe
                    if (model.resultCode==1) {
                        showToast(model.resultMsg)

                        // The mobile number is stored in the userEmail preference, and
                        // updateDeviceTokenNew then reads it back as the account key, so this
                        // assignment must come first.
                        appPreferenceManager.userName=userName
                        appPreferenceManager.userEmail=userMobileNumber
                        updateDeviceTokenNew()
                    } else {
                        showToast(model.resultMsg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    private fun updateDeviceTokenNew() {
        showProgress()
        Log.e("device_os",(Build.VERSION.SDK_INT).toString())
        // The device token, app version and device name are sent for the logged-in number.
        signupLoginViewModel.updateDeviceToken(appPreferenceManager.userEmail,appPreferenceManager.firebaseToken,
            getAppVersion().toString(), getDeviceName().toString()).observe(this, Observer { model ->
            dismissProgress()
            // Both branches open HomeActivity with a cleared task, so login carries on even if the
            // token update fails; a failure only shows its message.
            if (model?.resultCode == 1) {
                var intent = Intent(this@OtpActivity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } else {
                if (model != null) {
                    showToast(model.resultMsg)
                }
                var intent = Intent(this@OtpActivity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
        )
    }

    private fun resendOtp() {
        showProgress()
        // Asks the server to send a fresh OTP to the same number.
        signupLoginViewModel.accessDealerLoginNew(userMobileNumber)
            .observe(
                this@OtpActivity,
                { model: DealerLoginModel? ->
                    try {
                        dismissProgress()
                        if (model == null) return@observe
                        if (model.resultCode == 1) {
                            showToast(model.resultMsg)
                            // On success the resend link is hidden and a new two-minute countdown
                            // starts, which brings the link back when it ends.
                            llOtpResend.visibility = View.GONE
                            showProgressAndTime()
                            showResendTimeView()
                        } else {
                            showToast(model.resultMsg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        try {
            // onStart and onResume both call this; the guard in registerBroadcastReceiver makes
            // the second call do nothing.
            registerBroadcastReceiver()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("otperror",e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        // onPause has usually unregistered and cleared the receiver by now, so this runs only if
        // it is still set.
        otpBroadcastReceiver?.let { unregisterReceiver(it) }
        otpBroadcastReceiver = null
    }

    override fun onResume() {
        super.onResume()
        try {
            registerBroadcastReceiver()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("otperror",e.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here and clearing the field lets the next onResume register a fresh
        // receiver.
        otpBroadcastReceiver?.let { unregisterReceiver(it) }
        otpBroadcastReceiver = null
    }

    private fun startSmartUserConsent() {
        val client = SmsRetriever.getClient(this)
        // Passing null as the sender means an SMS from any number can trigger the consent prompt.
        client.startSmsUserConsent(null)
    }

    private fun getOtpFromMessage(message: String) {

        // Takes the first run of four consecutive digits anywhere in the message; for example,
        // "Your code 4821 expires" gives "4821", and "Ref 123456" gives "1234".
        val otpPattern = Pattern.compile("(|^)\\d{4}")
        val matcher: Matcher = otpPattern.matcher(message)
        if (matcher.find()) {
            Log.e("error--",matcher.group(0))
            etLegalOTP.setOTP(matcher.group(0).toString())

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Registers the receiver only if this request code's first permission was granted.
        if (requestCode == OTP_REQUEST_CODE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerBroadcastReceiver()
            }
        }
    }

    private fun registerBroadcastReceiver() {
        // Only one receiver is kept registered at a time
        if (otpBroadcastReceiver != null) return
        otpBroadcastReceiver = OtpBroadcastReceiver()
        otpBroadcastReceiver!!.setSmsBroadcastReceiverListener(object :
            OtpBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent?) {
                // The intent from the receiver opens the system consent prompt, and the user's
                // choice comes back to onActivityResult under REQ_USER_CONSENT.
                startActivityForResult(intent!!, REQ_USER_CONSENT)
            }

            // A failed retrieval is ignored, and the user can still type the code.
            override fun onFailure() {}


        })
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Only senders holding SmsRetriever.SEND_PERMISSION can deliver this broadcast to the
        // receiver.
        // Play services, another app, sends it; Android 14+ requires the export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(otpBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
        else registerReceiver(otpBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The message body is read only after the user allowed sharing it and the prompt returned
        // data.
        if (requestCode == REQ_USER_CONSENT && resultCode == RESULT_OK && data != null) {
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

            // The extracted digits only fill the OTP field; the user still taps verify.
            getOtpFromMessage(message!!)
        }

    }

}
