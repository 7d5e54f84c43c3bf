package com.calneno.model

import java.io.Serializable

/**
 * One entry in InvoicePayment.Docs; PayAmount is a string, not a number.
 */
class Invoice : Serializable {
    var DBID = ""
    var DocEntry = ""
    var DocNum = ""
    var PayAmount = ""
    var SlpCode = ""
}
