/*
 * Carries a login response parsed by Gson: resultCode and resultMsg report the outcome, beside
 * customer details.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

/**
 * customerCode is the only nullable field.
 */
data class LoginModel(
        @SerializedName("ResultCode") val resultCode: Int,
        @SerializedName("CustomerCode") val customerCode: String?,
        @SerializedName("CustomerName") val customerName: String,
        val DBID: String,
        val Encrypt: String,
        @SerializedName("ResultMsg") val resultMsg: String,
        val Type: String
)
