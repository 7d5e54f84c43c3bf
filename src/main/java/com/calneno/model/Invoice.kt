/*
 * Holds one document settled by a payment: DBID, entry, number, pay amount and SlpCode, all
 * defaulting to empty strings.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Invoice : Serializable {
    var DBID = ""
    @SerializedName("DocEntry") var docEntry = ""
    @SerializedName("DocNum") var docNum = ""
    @SerializedName("PayAmount") var payAmount = ""
    @SerializedName("SlpCode") var slpCode = ""
}
