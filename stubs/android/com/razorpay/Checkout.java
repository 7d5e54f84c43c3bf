// Stand-in for Razorpay's Checkout (com.razorpay:checkout): the payment service can't be reached, so by
// default every payment answers "cancelled". Tests may swap Checkout.gateway for their own Gateway.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    public interface Gateway {
        void pay(Activity activity, JSONObject options, PaymentResultWithDataListener listener);
    }

    public static final Gateway UNPAID = (activity, options, listener) ->
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment processing cancelled by user", new PaymentData()));

    public static Gateway gateway = UNPAID;

    private String keyId;
    private int image;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        gateway.pay(activity, options, (PaymentResultWithDataListener) activity);
    }
}
