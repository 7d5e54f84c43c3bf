package com.calneno.model

/**
 * From_Qty and To_Qty are Strings, so parse them before comparing, since "10" sorts before "9" as
 * text.
 */
class SlapList {
    var From_Qty: String = ""
    var To_Qty: String = ""
    var Offer: String = ""
    var UOM: String = ""
    var Format: String = ""
}
