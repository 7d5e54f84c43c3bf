package com.calneno.model

/**
 * AdvanceAmount is a string, not a number. Orders starts as an empty list.
 */
class OrderPayment {
    var CustomerCode: String = ""
    var CustomerName: String = ""
    var DBID: String = ""
    var DelDate: String = ""
    var DocDate: String = ""
    var PostingDate: String = ""
    var AdvanceAmount: String = ""
    var Remarks: String = ""
    var GLAccountCode: String = ""
    var DocPrefix: String = ""
    var Orders = ArrayList<Orders>()
}
