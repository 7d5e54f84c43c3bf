package com.calneno.model

/**
 * Immutable; CustomerCode is the only nullable field, so every other value must be non-null.
 */
data class LoginModel(
        val ResultCode: Int,
        val CustomerCode: String?,
        val CustomerName: String,
        val DBID: String,
        val Encrypt: String,
        val ResultMsg: String,
        val Type: String
)
