/*
 * Contact screen that checks the phone and description fields, sends the form through
 * ContactUsViewModel and reacts to the first item of the returned list. It also offers a direct
 * call and links to social pages. onViewCreated runs in order: it sets the toolbar and prefills
 * the email field, fetches the view model, then attaches the listeners. A send shows progress,
 * observes the request result on the host activity and, on result code 1, swaps in HomeFragment. A
 * call first asks for CALL_PHONE through the shared permission checker.
 */
package com.calneno.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseFragment
import com.calneno.extension.inputText
import com.calneno.extension.isEmpty
import com.calneno.viewmodel.ContactUsViewModel
import kotlinx.android.synthetic.main.fragment_contact_us.*

class ContactUsFragment : BaseFragment() {

    // Assigned during onViewCreated and read only inside the send listener, so it is set before
    // any click reaches it.
    lateinit var contactUsViewModel: ContactUsViewModel


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_contact_us, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        attachViewModel()
        prepareClickListener()
    }

    private fun attachViewModel() {
        contactUsViewModel =
            ViewModelProvider(this).get(ContactUsViewModel::class.java)
    }

    private fun prepareClickListener() {
        btnSend.setOnClickListener {
            if (isValid()) {
                // The email field is overwritten with the stored user email before the field text
                // is read, so the request always carries the stored email.
                etEmail.setText(appPreferenceManager.userEmail)
                showProgress()
                // Every valid click observes a new result with the host activity as lifecycle
                // owner. Progress is dismissed on any emitted value, even a null or empty list.
                contactUsViewModel.contactUsRequest(
                    etName.inputText,
                    etEmail.inputText,
                    etPhoneNumber.inputText,
                    etDescription.inputText
                )
                    .observe(
                        baseActivity,
                        Observer { contactUsBean ->
                            dismissProgress()
                            // Only the first item matters; a null or empty list ends the progress
                            // without a message.
                            if (!contactUsBean.isNullOrEmpty()) {
                                // The toast is shown for any first item. On code 1 the host also
                                // switches to HomeFragment.
                                if (contactUsBean[0].resultCode == 1) {
                                    (baseActivity as HomeActivity).showFragment(HomeFragment())
                                }

                                baseActivity.showToast(contactUsBean[0].resultMsg)
                            }


                        }
                    )
            }

        }

        ivPhone.setOnClickListener {
            try {
                val permissions = ArrayList<String>()
                permissions.add(Manifest.permission.CALL_PHONE)
                // The outcome arrives through the success, denied or never-ask-again callback once
                // run() is called; exceptions while setting this up are caught and printed.
                permissionChecker.check(permissions)
                    .onSuccess {
                        val intent =
                            Intent(Intent.ACTION_CALL, Uri.parse("tel:18005550199"))
                        // This is checked again directly because starting ACTION_CALL without
                        // CALL_PHONE throws SecurityException; if the permission is missing,
                        // nothing happens.
                        if (ActivityCompat.checkSelfPermission(
                                baseActivity,
                                Manifest.permission.CALL_PHONE
                            )
                            == PackageManager.PERMISSION_GRANTED
                        ) {
                            baseActivity.startActivity(intent)
                        }
                    }
                    .onDenied {
                        baseActivity.showToast("Please accept call permission")
                    }
                    .onNeverAskAgain {
                        baseActivity.showToast("Please accept call permission from app settings")
                    }
                    .run()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        tvPhone.setOnClickListener {
            // Reuses the icon's permission-gated call flow.
            ivPhone.performClick()
        }

        ivFacebook.setOnClickListener {

            // Each social icon opens its page with ACTION_VIEW and lets the system choose the app.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampledealer/")))
        }
        ivTwitter.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampledealer/")))
        }
        ivLinkedIn.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://in.linkedin.com/company/example-dealer/")))
        }
        ivInstagram.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_dealer/")))
        }
        ivYoutube.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/exampledealer")))
        }
    }


    // Both fields are checked so each one can show its own error
    private fun isValid(): Boolean {
        var isValid = true

        // Only the length is checked, so a 9-character entry fails and any 10-character entry
        // passes.
        if (etPhoneNumber.inputText.length != 10) {
            isValid = false
            etPhoneNumber.error = "Please enter valid phone number"
        }
        if (etDescription.isEmpty()) {
            isValid = false
            etDescription.error = "Please enter description"
        }

        return isValid
    }


    // The host is cast to HomeActivity, so this fragment must run inside one.
    private fun initView() {
        (baseActivity as HomeActivity).setToolbarTitle(
            getString(R.string.menu_contctus),
            true,
            showCart = false,
            showComplaint = false
        )
        // The field starts with the stored user name, but the send handler replaces it with the
        // stored email.
        etEmail.setText(appPreferenceManager.userName)
    }

}
