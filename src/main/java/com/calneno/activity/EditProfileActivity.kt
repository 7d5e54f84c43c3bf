/*
 * Shows the profile screen: a toolbar installed as the action bar whose navigation icon goes back,
 * a button that opens ChangePasswordActivity, and a save button that only closes the screen
 * without storing anything.
 */
package com.calneno.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import com.calneno.R
import com.calneno.base.BaseActivity

import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Keep the whole screen out of autofill
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
        initView()
        onClickMethod()
    }

    private fun onClickMethod(){
        btnChangePassword.setOnClickListener {
            startActivity(Intent(this,ChangePasswordActivity::class.java))
        }

        btnSave.setOnClickListener {
            finish()
        }
    }

    private fun initView(){
        tb_edit_profile.setNavigationIcon(R.drawable.ic_arrow_white)

        tb_edit_profile.title = getString(R.string.profile_title)
        setSupportActionBar(tb_edit_profile)
        // The non-null assertion holds because the line above installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        tb_edit_profile.setNavigationOnClickListener { onBackPressed() }
    }
}
