package com.calneno.activity

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.fragment.LoginFragment
import com.calneno.fragment.SignUpFragment
import com.calneno.receiver.SMSBroadcastReceiver
import com.calneno.utils.AppSignatureHelper
import com.calneno.viewmodel.SignupLoginViewModel
import kotlinx.android.synthetic.main.activity_sign_up_login.*

class SignUpLoginActivity : BaseActivity() {

    private lateinit var signupLoginViewModel: SignupLoginViewModel

    // This is a pager index, where 1 is the sign-up page and 0 is login. An intent extra can
    // override it.
    var tabSelection: Int = 1

    lateinit var viewPagerAdapter: ViewPagerAdapter

    lateinit var smsBroadcastReceiver : SMSBroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_login)
        /*Exclude this screen and its children from autofill.*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // This must run before initView, which moves the pager to tabSelection.
        getBundleDetails()
        initView()
        getDeviceToken()
        attachViewModel()
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        val client = SmsRetriever.getClient(this /* context */)

        // Starts SmsRetriever, which waits for one matching SMS message. The matching SMS
        // message will be sent via a Broadcast Intent with action SmsRetriever#SMS_RETRIEVED_ACTION.
        val task = client.startSmsRetriever()

        // The receiver is registered only after the retriever starts successfully. On failure the
        // error is only logged and no OTP is filled in automatically.
        smsBroadcastReceiver = SMSBroadcastReceiver()
        smsBroadcastReceiver.setReceiver(object : SMSBroadcastReceiver.OnSmsReceived {
            override fun onReceived(otp: String) {
                // instantiateItem returns the fragment already held for page 1 or creates it. The
                // cast depends on sign-up being the second fragment added in initView, and
                // initView must already have set viewPagerAdapter.
                val otpFragment = viewPagerAdapter.instantiateItem(
                    vp_sign_login,
                    1
                ) as SignUpFragment
                otpFragment.setOtp(otp)
            }
        })

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener {
            // Register a BroadcastReceiver to wait for the matching SMS
            // Play services, another app, sends it; Android 14+ requires the export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                this.registerReceiver(smsBroadcastReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), Context.RECEIVER_EXPORTED)
            else this.registerReceiver(
                smsBroadcastReceiver,
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            )
        }

        task.addOnFailureListener { e ->
            Log.e("error", e.toString())
        }

    }

    /**
     * this method will get bundle details.
     */
    private fun getBundleDetails() {
        intent?.extras?.let {
            // A missing key keeps page 1.
            tabSelection = it.getInt("tab_selection",1)
        }
    }

    /**
     * this method will attach viewmodel with activity.
     */
    private fun attachViewModel() {
        signupLoginViewModel =
            ViewModelProvider(this@SignUpLoginActivity).get(
                SignupLoginViewModel::class.java
            )
    }

    /**
     * this method will initialize view(set adapter,add fragment).
     */
    private fun initView() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        // The order of the addFragment calls fixes the page positions: 0 is login and 1 is
        // sign-up. Both tab_selection and the OTP callback rely on this order.
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPagerAdapter.addFragment(
            LoginFragment.newInstance(),
            getString(R.string.btn_title_login)
        )
        viewPagerAdapter.addFragment(
            SignUpFragment.newInstance(),
            getString(R.string.signup)
        )
        vp_sign_login.adapter = viewPagerAdapter
        tab_seletion.setupWithViewPager(vp_sign_login)
        vp_sign_login.currentItem = tabSelection

        // Log the app hash used by the SMS Retriever.
        val mAppSignatureHelper = AppSignatureHelper(applicationContext)
        Log.e("smsKey: ", mAppSignatureHelper.getAppSignatures().toString())
    }

    /**
     * Pager adapter holding the login and sign-up fragments.
     *
     * @param manager is an instance of FragmentManager.
     */
    class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Fragments and titles are kept in parallel lists, so index n of each describes the same
         * page.
         */
        private val mFragmentList = java.util.ArrayList<Fragment>()
        private val mFragmentTitleList = java.util.ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }
}
