/*
 * Gson-mapped open-orders response: a result code, a message, and each DocumentsList element
 * parsed into an OpenOrders record.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class OpenOrdersModel(
    @SerializedName("ResultCode") var resultCode:Int,
    @SerializedName("ResultMsg") var resultMsg:String,
    @SerializedName("DocumentsList") var documentsList: ArrayList<OpenOrders> ) {
}
