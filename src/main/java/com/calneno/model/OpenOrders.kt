package com.calneno.model

/**
 * Amounts and dates are held as strings. Only fields marked with ? may be null, so the rest must
 * always be supplied.
 */
class OpenOrders (
    var Balance: String?,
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
    var DocTotal: String,
    var GLAccountCode: String?,
    var InvList: String?,
    var LineLevel: String?,
    var PayAmount: String?,
    var PaymentGateway: String?,
    var PostingDate: String,
    var Remarks: String,
    var ShipAddress: String?,
    var SlpCode: String,
    var TotalExpenses: String?
)
