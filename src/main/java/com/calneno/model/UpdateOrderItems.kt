package com.calneno.model

/**
 * Price and Quantity default to 0.0, the other fields to empty strings.
 */
class UpdateOrderItems {
    var Price = 0.0
    var Quantity = 0.0
    var Chnheight = ""
    var ChnLength = ""
    var DBID = ""
    var DocEntry = ""
    var ItemCode = ""
    var ItemGroup = ""
    var ItemName = ""
    var SlpCode = ""
    var LineNum = ""
    var TaxCode = ""
}
