/*
 * Gson target for a response holding a result code, a message and a list of closed documents.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

data class ClosedOrdersModel (@SerializedName("ResultCode") var resultCode:Int,@SerializedName("ResultMsg") var resultMsg:String,@SerializedName("DocumentsList") var documentsList:ArrayList<ClosedOrders>)
