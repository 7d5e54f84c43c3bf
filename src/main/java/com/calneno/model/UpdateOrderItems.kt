/*
 * One order line placed in UpdateOrder's LineLevel list, identified by DocEntry and LineNum.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class UpdateOrderItems {
    /**
     * Price and quantity are doubles starting at 0.0; every other field is a string starting
     * empty.
     */
    @SerializedName("Price") var price = 0.0
    @SerializedName("Quantity") var quantity = 0.0
    /**
     * Chnheight and ChnLength keep their own differing casing as JSON keys.
     */
    @SerializedName("Chnheight") var chnheight = ""
    @SerializedName("ChnLength") var chnLength = ""
    @SerializedName("DBID") var dbid = ""
    @SerializedName("DocEntry") var docEntry = ""
    @SerializedName("ItemCode") var itemCode = ""
    @SerializedName("ItemGroup") var itemGroup = ""
    @SerializedName("ItemName") var itemName = ""
    @SerializedName("SlpCode") var slpCode = ""
    @SerializedName("LineNum") var lineNum = ""
    @SerializedName("TaxCode") var taxCode = ""
}
