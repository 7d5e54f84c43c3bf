/*
 * Mutable Gson mapping of an order header with its ProductModel lines, keyed by capitalized JSON
 * names.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class OrderModel {
    @SerializedName("BillAddress") var billAddress = ""
    @SerializedName("CustomerCode") var customerCode: String = ""
    @SerializedName("CustomerName") var customerName: String = ""
    @SerializedName("DelDate") var delDate: String = ""
    @SerializedName("DocDate") var docDate: String = ""
    @SerializedName("PostingDate") var postingDate: String = ""
    @SerializedName("ShipAddress") var shipAddress = ""
    @SerializedName("Remarks") var remarks = ""
    /**
     * Starts empty rather than null, so Gson always writes LineLevel as an array.
     */
    @SerializedName("LineLevel") var lineLevel = ArrayList<ProductModel>()
}
