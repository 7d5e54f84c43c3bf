/*
 * Declares callbacks for an expired token, a login redirect, and a new token.
 */
package com.calneno.webservice

interface OnTokenExpiryListener {
    fun onTokenExpired()
    fun onRedirectLogin()
    fun onNewToken(apiCode: Int)
}
