package com.calneno.model

import java.util.LinkedList

/**
 * Every field starts as an empty string or empty list, never null.
 */
class OfferList {
    var OfferName: String=""
    var OfferCode: String=""
    var OfferDesc: String=""
    var OfferGroup: String=""
    var SlapText: String=""
    var SlapList: LinkedList<SlapList> = LinkedList()
    var Image: String=""
}
