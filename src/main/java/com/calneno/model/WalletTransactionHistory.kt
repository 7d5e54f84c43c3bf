/*
 * One document in a customer's transaction history, with total, outstanding balance and optional
 * payment amount. Being a data class, it gets value-based equals, hashCode and copy.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Equality covers every constructor property, so changing isSelected or payAmount changes equals
 * and hashCode. DBID, GLAccountCode and PaymentGateway bind to JSON keys by their own names.
 */
data class WalletTransactionHistory(
        @SerializedName("CustomerCode") var customerCode:String, @SerializedName("CustomerName") var customerName: String, @SerializedName("DocDate") var docDate:String, @SerializedName("DocNum") var docNum:String, var DBID:String,
        @SerializedName("SlpCode") var slpCode:String, @SerializedName("DocEntry") var docEntry:String, var isSelected:Boolean?, @SerializedName("DocTotal") var docTotal:Double, @SerializedName("Balance") var balance:Double,
        @SerializedName("PayAmount") var payAmount:Double?, @SerializedName("DocPrefix") var docPrefix:String?, @SerializedName("TripStatus") var tripStatus:String?, var GLAccountCode:String?, var PaymentGateway:String?
):Serializable{

}
