/*
 * Holds an invoice's driver, amount, number, mobile and vehicle as strings, plus a nullable
 * chnHeight, chnLength and trip status, and implements Serializable for Java serialization.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InvList(var Drivername : String,
                   var InvoiceAmount : String,
                   var InvoiceNo : String,
                   var MobileNo : String,
                   var VehicleNo : String,
                   var chnHeight : String?,
                   @SerializedName("TripStatus") var tripStatus : String?,
                   var chnLength : String?
                    ): Serializable
