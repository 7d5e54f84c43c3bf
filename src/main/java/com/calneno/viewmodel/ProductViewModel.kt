package com.calneno.viewmodel

import android.app.Application

/**
 * It represents - ProductViewModel class
 */

class ProductViewModel(application: Application) : BaseViewModel(application)
