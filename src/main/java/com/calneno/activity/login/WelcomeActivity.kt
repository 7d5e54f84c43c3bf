/*
 * Shows the welcome screen, where a login button leads to LoginActivity and a sentence ends in
 * click-here text that opens NewRegisterActivity. onCreate sets the layout, turns autofill off for
 * the whole window on newer releases, and then wires the link text and the button.
 */
package com.calneno.activity.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calneno.R
import com.calneno.base.BaseActivity

class WelcomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // NO_EXCLUDE_DESCENDANTS on the decor view makes autofill skip this view and every child.
        // The version check keeps the call off older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        newVncGroup()
        initView()
    }

    /**
     * The prefix is 39 characters, with its trailing space at index 38. The gray span begins at 38
     * and covers to the end. The clickable span starts at 39 and is exactly as long as the
     * click_here string, so 10 characters gives 39..49. Rewording the prefix needs both numbers
     * recounted.
     */
    private fun newVncGroup() {
        val clickHere = resources.getString(R.string.click_here)
        val text = "If you wish to become a dealer, please $clickHere"
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGray)), 38, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val i = Intent(this@WelcomeActivity, NewRegisterActivity::class.java)
                startActivity(i)
            }

            // Keeps ClickableSpan's default link drawing but drops the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        spannable.setSpan(clickableSpan, 39, 39 + clickHere.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvWlcToSignUp).setText(spannable)
        // LinkMovementMethod lets taps reach onClick, and the transparent highlight removes the
        // flash over the span when it is pressed.
        findViewById<TextView>(R.id.tvWlcToSignUp).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.tvWlcToSignUp).setHighlightColor(Color.TRANSPARENT)
    }

    private fun initView() {
        findViewById<Button>(R.id.btnWlcLogin).setOnClickListener {
            val intent = Intent(this@WelcomeActivity, LoginActivity::class.java)
            startActivity(intent)
        }
    }
}
