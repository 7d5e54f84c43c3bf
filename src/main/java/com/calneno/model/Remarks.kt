/*
 * Holds payment type, payment number and attachment file name, each starting as an empty string.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class Remarks {
    var paymentType: String = ""
    var paymentNo: String = ""
    /**
     * Only this field overrides its JSON key; the other two use their field names.
     */
    @SerializedName("AttFileName") var attFileName: String = ""
}
