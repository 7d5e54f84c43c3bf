/*
 * Declares an empty ViewModel that only inherits BaseViewModel's members.
 */
package com.calneno.viewmodel

import android.app.Application

class CartViewModel (application: Application): BaseViewModel(application) {

}
