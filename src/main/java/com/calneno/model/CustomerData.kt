/*
 * Holds a customer's name, code, DBID and optional e-mail; its text form is the e-mail, or empty
 * when null.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

data class CustomerData(
    @SerializedName("CustomerName") val customerName: String,
    @SerializedName("CustomerCode") val customerCode: String,
    val DBID: String,
    @SerializedName("E_Mail") val e_Mail: String?
) {
    override fun toString(): String {
        return (e_Mail) ?: ""
    }
}
