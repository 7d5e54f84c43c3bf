/*
 * Holds a quantity range as two strings, with its offer, unit and format text.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class SlapList {
    @SerializedName("From_Qty") var from_Qty: String = ""
    @SerializedName("To_Qty") var to_Qty: String = ""
    @SerializedName("Offer") var offer: String = ""
    /**
     * UOM and Format lack key overrides, so their field names serve as JSON keys.
     */
    var UOM: String = ""
    var Format: String = ""
}
