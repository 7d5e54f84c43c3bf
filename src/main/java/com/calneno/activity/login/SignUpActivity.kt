/*
 * Builds the sign-up screen's two tappable sentences. In the first, the words "Terms" and "Privacy
 * Policy" each open WebViewActivity with a "url" and a "title" extra. In the second, the trailing
 * click-here text opens NewRegisterActivity. onCreate must set the content view before calling
 * either helper, because both look up their TextViews by id.
 */
package com.calneno.activity.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calneno.R
import com.calneno.activity.WebViewActivity
import com.calneno.base.BaseActivity
import com.calneno.viewmodel.SignupLoginViewModel

class SignUpActivity : BaseActivity() {
    private var signupLoginViewModel: SignupLoginViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        privacyPolicy()
        existingDealer()

        findViewById<Button>(R.id.btnSignUpOtp).setOnClickListener {
        }
    }

    /**
     * Span offsets are hard-coded against the literal below. "Terms" spans 32..37 and "Privacy
     * Policy" spans 42..56, with the end exclusive; 56 is also the string's length. If the
     * sentence is reworded without recounting, the links land on the wrong words, and an end past
     * the new length makes setSpan throw.
     */
    private fun privacyPolicy() {
        val spanBuilder = SpannableStringBuilder()
        val myString = SpannableString("By submitting, you agree to our Terms and Privacy Policy")
        val clickTerms = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Each span sends the page address as the "url" extra and a string resource as the
                // "title" extra, so both links build the same shape of Intent.
                val i = Intent(this@SignUpActivity, WebViewActivity::class.java)
                i.putExtra("url", "https://www.company.example/terms-of-use")
                i.putExtra("title", getString(R.string.terms_and_conditions))
                startActivity(i)
            }
        }
        val clickPrivacy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val i = Intent(this@SignUpActivity, WebViewActivity::class.java)
                i.putExtra("url", "http://www.company.example/dd-privacy-policy")
                i.putExtra("title", getString(R.string.privacy_policy))
                startActivity(i)
            }
        }
        myString.setSpan(clickTerms, 32, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        myString.setSpan(clickPrivacy, 42, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Black colour and an underline are laid over the same two ranges as the click spans, so
        // the tappable words stand out from the rest of the sentence.
        myString.setSpan(ForegroundColorSpan(Color.BLACK), 32, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        myString.setSpan(ForegroundColorSpan(Color.BLACK), 42, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        myString.setSpan(UnderlineSpan(), 32, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        myString.setSpan(UnderlineSpan(), 42, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanBuilder.append(myString)
        findViewById<TextView>(R.id.tvPrivacyPolicyNew).setText(spanBuilder)
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan.onClick, so
        // the links would be drawn but do nothing.
        findViewById<TextView>(R.id.tvPrivacyPolicyNew).setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * The prefix before clickHere is 56 characters long, and its trailing space sits at index 55.
     * The gray span starts at 55 and runs to the end, while the clickable span covers only the
     * resource text starting at 56. For example, a 10-character click_here string makes the text
     * 66 long and the link 56..66. Rewording the prefix needs both offsets recounted.
     */
    private fun existingDealer() {
        val clickHere = resources.getString(R.string.click_here)
        val text = "If you wish to become a new dealer of Acme Corp, Please $clickHere"
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGray)), 55, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val i = Intent(this@SignUpActivity, NewRegisterActivity::class.java)
                startActivity(i)
            }

            // super applies ClickableSpan's default link drawing, then the underline is switched
            // back off.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        spannable.setSpan(clickableSpan, 56, 56 + clickHere.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvNewDealer).setText(spannable)
        findViewById<TextView>(R.id.tvNewDealer).setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight hides the colour block that LinkMovementMethod paints over the
        // span while it is pressed.
        findViewById<TextView>(R.id.tvNewDealer).setHighlightColor(Color.TRANSPARENT)
    }
}
