/*
 * Order header for an update: document entry, trip status, posting date, ship address and its
 * lines.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class UpdateOrder {
    @SerializedName("DocEntry") var docEntry = ""
    @SerializedName("TripStatus") var tripStatus = ""
    @SerializedName("PostingDate") var postingDate = ""
    @SerializedName("ShipAddress") var shipAddress = ""
    /**
     * Starts as an empty list, so lines can be added without a null check.
     */
    @SerializedName("LineLevel") var lineLevel: ArrayList<UpdateOrderItems> = ArrayList()
}
