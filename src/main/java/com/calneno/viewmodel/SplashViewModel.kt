/*
 * Adds nothing; inherits every request method of SignupLoginViewModel unchanged.
 */
package com.calneno.viewmodel

import android.app.Application

class SplashViewModel(application: Application): SignupLoginViewModel(application) {
}
