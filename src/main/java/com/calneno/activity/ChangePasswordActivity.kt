/*
 * Lets the signed-in user change their password. On API 27 and above, autofill is turned off for
 * the whole window. Save first validates the three fields, then sends the stored email, the old
 * password and the new password through the view model and shows progress. When a response
 * arrives, its message is shown as a toast, and the screen closes only when resultCode is 1.
 * Progress is dismissed even when the response is null.
 */
package com.calneno.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.extension.getInputText
import com.calneno.extension.isEmpty
import com.calneno.viewmodel.ChangePasswordViewModel
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity() {

    lateinit var changePasswordViewModel: ChangePasswordViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Excludes the decor view and every descendant from autofill, so the password fields
            // are neither filled in nor offered for saving.
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
        initView()
        prepareClickListener()
        // Attaching the view model after the click listener still works, because the listener only
        // reads the view model when Save is tapped.
        attachViewModel()
    }

    private fun attachViewModel() {
        changePasswordViewModel =
            ViewModelProvider(this).get(ChangePasswordViewModel::class.java)
    }

    private fun prepareClickListener() {
        btnSave.setOnClickListener {
            if (isValid()) {
                showProgress()
                changePasswordViewModel.updatePassword(
                    appPreferenceManager.userEmail,
                    etPassword.getInputText(),
                    etNewPassword.getInputText()
                ).observe(this,
                    {
                        // The toast is shown for success and failure alike; only resultCode 1
                        // closes the screen.
                        if (it != null) {
                            if (it.resultCode == 1)
                                finish()
                            showToast(it.resultMsg)
                        }
                        dismissProgress()
                    })
            }
        }
    }

    // Every empty field gets its own error, so all missing fields are marked at once. The match
    // check runs only when all three are filled. For example, new "abc" with confirm "abd" shows a
    // toast and returns false.
    private fun isValid(): Boolean {

        var valid = true

        if (etPassword.isEmpty()) {
            etPassword.error = "Enter old password"
            valid = false
        }
        if (etNewPassword.isEmpty()) {
            etNewPassword.error = "Enter new password"
            valid = false
        }
        if (etConfirmPassword.isEmpty()) {
            etConfirmPassword.error = "Retype new password"
            valid = false
        }

        if (valid) {
            if (etNewPassword.getInputText() != etConfirmPassword.getInputText()) {
                showToast("New passwords not matched!")
                valid = false
            }
        }

        return valid
    }

    private fun initView() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white)
        toolbar.title = getString(R.string.ch_pass_title)
        setSupportActionBar(toolbar)
        // The toolbar was set as the action bar on the line above, so supportActionBar is not null
        // here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

}
