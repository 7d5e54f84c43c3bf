/*
 * Gson-mapped record of one open sales document: customer, dates, totals, addresses, payment
 * details and salesperson code, all held as strings with no parsing or validation here.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

/**
 * Properties typed String? may be null when the JSON omits them. DBID, GLAccountCode,
 * PaymentGateway and TotalExpenses have no annotation, so Gson matches their keys by field name.
 */
class OpenOrders (
    @SerializedName("Balance") var balance: String?,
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
    @SerializedName("DocTotal") var docTotal: String,
    var GLAccountCode: String?,
    @SerializedName("InvList") var invList: String?,
    @SerializedName("LineLevel") var lineLevel: String?,
    @SerializedName("PayAmount") var payAmount: String?,
    var PaymentGateway: String?,
    @SerializedName("PostingDate") var postingDate: String,
    @SerializedName("Remarks") var remarks: String,
    @SerializedName("ShipAddress") var shipAddress: String?,
    @SerializedName("SlpCode") var slpCode: String,
    var TotalExpenses: String?
)
