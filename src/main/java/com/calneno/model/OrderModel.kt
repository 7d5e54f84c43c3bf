package com.calneno.model

/**
 * Fields default to empty strings and LineLevel to an empty list, never null.
 */
class OrderModel {
    var BillAddress = ""
    var CustomerCode: String = ""
    var CustomerName: String = ""
    var DelDate: String = ""
    var DocDate: String = ""
    var PostingDate: String = ""
    var ShipAddress = ""
    var Remarks = ""
    var LineLevel = ArrayList<ProductModel>()
}
