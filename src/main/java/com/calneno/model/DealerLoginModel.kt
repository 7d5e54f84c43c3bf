/*
 * Holds a login reply: a result code and message, plus a nullable gstin, user name and customer
 * name, and a nullable list of CustomerData entries.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DealerLoginModel (
        @SerializedName("ResultCode") val resultCode: Int,
        @SerializedName("ResultMsg") val resultMsg: String,
        val gstin: String?,
        @SerializedName("UserName") val userName: String?,
        @SerializedName("CustomerName") val customerName: String?,
        @SerializedName("Customer") val customer:ArrayList<CustomerData>?)
