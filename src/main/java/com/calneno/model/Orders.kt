package com.calneno.model

/**
 * Unlike OrderDetailModel, DocTotal here is a String that defaults to empty.
 */
class Orders {
    var DBID: String = ""
    var DocEntry: String = ""
    var DocNum: String = ""
    var DocTotal: String = ""
    var PayAmount: String = ""

}
