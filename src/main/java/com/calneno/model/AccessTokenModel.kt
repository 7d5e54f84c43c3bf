/*
 * Wraps AccessTokenData with an HTTP code, a status flag and a message.
 */
package com.calneno.model

data class AccessTokenModel(var httpCode: Int, var status: Boolean, var messages: String, var data : AccessTokenData)
