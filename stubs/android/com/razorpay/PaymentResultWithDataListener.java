// Stand-in for Razorpay checkout's PaymentResultWithDataListener.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData);

    void onPaymentError(int errorCode, String response, PaymentData paymentData);
}
