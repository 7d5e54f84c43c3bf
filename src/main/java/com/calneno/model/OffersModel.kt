package com.calneno.model

import java.util.LinkedList

/**
 * ResultCode is a String defaulting to empty, unlike the Int codes elsewhere.
 */
class OffersModel {
    var ResultCode:String=""
    var Offer: LinkedList<OfferList> = LinkedList()
    var ResultMsg:String=""
}
