/*
 * Gson mapping of one order reference, with total and pay amount kept as strings, not numbers.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class Orders {
    var DBID: String = ""
    @SerializedName("DocEntry") var docEntry: String = ""
    @SerializedName("DocNum") var docNum: String = ""
    @SerializedName("DocTotal") var docTotal: String = ""
    @SerializedName("PayAmount") var payAmount: String = ""

}
