package com.calneno.activity

import android.content.Context
import android.net.ConnectivityManager

/**
 * Returns true whenever an active network exists, without checking internet access.
 */
fun Context.isNetworkConnected(): Boolean {
  val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  val activeNetwork = connectivityManager.activeNetworkInfo
  val isConnected: Boolean = activeNetwork != null
  return isConnected
}
