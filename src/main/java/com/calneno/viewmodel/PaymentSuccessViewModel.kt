/*
 * Declares an empty subclass of BaseViewModel that adds no members or behaviour of its own.
 */
package com.calneno.viewmodel

import android.app.Application

class PaymentSuccessViewModel(application: Application): BaseViewModel(application) {
}
