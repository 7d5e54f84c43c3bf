package com.calneno.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever broadcast and hands the OTP digits of the message to the listener.
 */
class SMSBroadcastReceiver : BroadcastReceiver() {

    private var onSmsReceived: OnSmsReceived? = null

    fun setReceiver(onSmsReceived: OnSmsReceived) {
        this.onSmsReceived = onSmsReceived
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        val status = extras.getParcelable<Status>(SmsRetriever.EXTRA_STATUS) ?: return
        if (status.statusCode == CommonStatusCodes.SUCCESS) {
            val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
            // The OTP is the first standalone group of 4 to 6 digits in the message.
            val otp = Regex("\\b\\d{4,6}\\b").find(message)?.value ?: return
            onSmsReceived?.onReceived(otp)
        }
    }

    interface OnSmsReceived {
        fun onReceived(otp: String)
    }
}
