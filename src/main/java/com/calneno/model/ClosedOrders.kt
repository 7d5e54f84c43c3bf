package com.calneno.model

import java.io.Serializable

/**
 * Java serialization also writes the nested InvList and LineLevel elements, so those types must be
 * Serializable or writing throws NotSerializableException.
 */
data class ClosedOrders(
    var BillAddress: String?,
    var CustomerCode: String,
    var CustomerName: String,
    var DBID: String,
    var DelDate: String,
    var DiscSum: String?,
    var DocDate: String,
    var DocEntry: String,
    var DocNum: String,
    var DocPrefix: String?,
    var GLAccountCode: String?,
    var DocTotal: Double,
    var InvList: ArrayList<InvList>?,
    var LineLevel: ArrayList<LineLevel>?,
    var PayAmount: String?,
    var PostingDate: String,
    var Remarks: String,
    var TripStatus: String?,
    var ShipAddress: String?,
    var TotalExpns: String?,
    var SlpCode: String,
    var TotalExpenses: String?,
    var ResultCode: Int?,
    var ResultMsg: String?
) : Serializable {
}
