/*
 * Holds one order document read from JSON by Gson through the capitalized keys in @SerializedName,
 * along with the response's ResultCode and ResultMsg and an optional list of LineLevel entries.
 * Java serialization writes the whole object, so LineLevel must also be Serializable.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderDetailModel(
    @SerializedName("BillAddress") var billAddress: String?,
    @SerializedName("CustomerCode") var customerCode: String,
    @SerializedName("CustomerName") var customerName: String,
    var DBID: String,
    @SerializedName("DelDate") var delDate: String,
    @SerializedName("DiscSum") var discSum: String?,
    @SerializedName("DocDate") var docDate: String,
    @SerializedName("DocEntry") var docEntry: String,
    @SerializedName("DocNum") var docNum: String,
    @SerializedName("DocTotal") var docTotal: Double,
    @SerializedName("LineLevel") var lineLevel: ArrayList<LineLevel>?,
    @SerializedName("PayAmount") var payAmount: String?,
    @SerializedName("PostingDate") var postingDate: String,
    @SerializedName("Remarks") var remarks: String,
    @SerializedName("ShipAddress") var shipAddress: String?,
    @SerializedName("SlpCode") var slpCode: String,
    @SerializedName("ResultCode") var resultCode: Int,
    @SerializedName("ResultMsg") var resultMsg: String,
    var TotalExpenses: String?,
    @SerializedName("DocPrefix") var docPrefix: String?,
    @SerializedName("AdvancePaid") var advancePaid: String?,
    var GLAccountCode: String?,
    var PaymentGateway: String?
) : Serializable
