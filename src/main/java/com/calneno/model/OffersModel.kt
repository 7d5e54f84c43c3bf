/*
 * Gson-mapped offers response holding a result code, a message and the OfferList entries parsed
 * from Offer.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.LinkedList

class OffersModel {
    @SerializedName("ResultCode") var resultCode:String=""
    @SerializedName("Offer") var offer: LinkedList<OfferList> = LinkedList()
    @SerializedName("ResultMsg") var resultMsg:String=""
}
