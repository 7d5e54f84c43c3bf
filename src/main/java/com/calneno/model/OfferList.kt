/*
 * Gson-mapped description of one offer: name, code, description, group, slap text and list, and
 * image.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.LinkedList

class OfferList {
    @SerializedName("OfferName") var offerName: String=""
    @SerializedName("OfferCode") var offerCode: String=""
    @SerializedName("OfferDesc") var offerDesc: String=""
    /**
     * This has no annotation, so Gson reads the key OfferGroup by the field's own name.
     */
    var OfferGroup: String=""
    @SerializedName("SlapText") var slapText: String=""
    @SerializedName("SlapList") var slapList: LinkedList<SlapList> = LinkedList()
    @SerializedName("Image") var image: String=""
}
