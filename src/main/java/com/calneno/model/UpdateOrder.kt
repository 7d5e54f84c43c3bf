package com.calneno.model

import java.util.ArrayList

/**
 * LineLevel starts as an empty list and its type is non-null.
 */
class UpdateOrder {
    var DocEntry = ""
    var TripStatus = ""
    var PostingDate = ""
    var ShipAddress = ""
    var LineLevel: ArrayList<UpdateOrderItems> = ArrayList()
}
