package com.calneno.model

import java.io.Serializable

/**
 * Java-serializable data class, so renaming a field changes its serialized form. Nullable fields
 * may be absent. DocTotal is a Double, while the other amounts are strings.
 */
data class OrderDetailModel(
    var BillAddress: String?,
    var CustomerCode: String,
    var CustomerName: String,
    var DBID: String,
    var DelDate: String,
    var DiscSum: String?,
    var DocDate: String,
    var DocEntry: String,
    var DocNum: String,
    var DocTotal: Double,
    var LineLevel: ArrayList<LineLevel>?,
    var PayAmount: String?,
    var PostingDate: String,
    var Remarks: String,
    var ShipAddress: String?,
    var SlpCode: String,
    var ResultCode: Int,
    var ResultMsg: String,
    var TotalExpenses: String?,
    var DocPrefix: String?,
    var AdvancePaid: String?,
    var GLAccountCode: String?,
    var PaymentGateway: String?
) : Serializable
