/*
 * Holds one closed sales document decoded by Gson from a JSON response, with @SerializedName
 * mapping PascalCase keys onto camelCase properties. DBID, GLAccountCode and TotalExpenses have no
 * annotation, so Gson reads them only from keys spelled exactly like those property names.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only docTotal is numeric; every other amount is kept as a string. TotalExpns and TotalExpenses
 * are read from two separate keys. Java serialization of an instance also writes the invList and
 * lineLevel lists, so their element types must be Serializable for it to succeed.
 */
data class ClosedOrders(
    @SerializedName("BillAddress") var billAddress: String?,
    @SerializedName("CustomerCode") var customerCode: String,
    @SerializedName("CustomerName") var customerName: String,
    var DBID: String,
    @SerializedName("DelDate") var delDate: String,
    @SerializedName("DiscSum") var discSum: String?,
    @SerializedName("DocDate") var docDate: String,
    @SerializedName("DocEntry") var docEntry: String,
    @SerializedName("DocNum") var docNum: String,
    @SerializedName("DocPrefix") var docPrefix: String?,
    var GLAccountCode: String?,
    @SerializedName("DocTotal") var docTotal: Double,
    @SerializedName("InvList") var invList: ArrayList<InvList>?,
    @SerializedName("LineLevel") var lineLevel: ArrayList<LineLevel>?,
    @SerializedName("PayAmount") var payAmount: String?,
    @SerializedName("PostingDate") var postingDate: String,
    @SerializedName("Remarks") var remarks: String,
    @SerializedName("TripStatus") var tripStatus: String?,
    @SerializedName("ShipAddress") var shipAddress: String?,
    @SerializedName("TotalExpns") var totalExpns: String?,
    @SerializedName("SlpCode") var slpCode: String,
    var TotalExpenses: String?,
    @SerializedName("ResultCode") var resultCode: Int?,
    @SerializedName("ResultMsg") var resultMsg: String?
) : Serializable {
}
