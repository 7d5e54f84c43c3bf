/*
 * Holds a document entry and trip status from JSON, both empty by default.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class CancelInvoiceOrder {
    @SerializedName("DocEntry") var docEntry: String = ""
    @SerializedName("TripStatus") var tripStatus: String = ""
}
