// Stand-in for Razorpay checkout's PaymentData: the extra payment fields handed to the callbacks (none here).
package com.razorpay;

public class PaymentData {
}
