/*
 * Mutable Gson mapping of a customer's payment header, holding an advance amount and the Orders it
 * covers.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class OrderPayment {
    @SerializedName("CustomerCode") var customerCode: String = ""
    @SerializedName("CustomerName") var customerName: String = ""
    var DBID: String = ""
    @SerializedName("DelDate") var delDate: String = ""
    @SerializedName("DocDate") var docDate: String = ""
    @SerializedName("PostingDate") var postingDate: String = ""
    @SerializedName("AdvanceAmount") var advanceAmount: String = ""
    @SerializedName("Remarks") var remarks: String = ""
    var GLAccountCode: String = ""
    @SerializedName("DocPrefix") var docPrefix: String = ""
    /**
     * Empty by default; each Orders entry carries its own DocEntry and PayAmount strings.
     */
    @SerializedName("Orders") var orders = ArrayList<Orders>()
}
