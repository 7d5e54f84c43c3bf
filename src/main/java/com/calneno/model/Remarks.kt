package com.calneno.model

/**
 * Every field defaults to an empty string, never null.
 */
class Remarks {
    var paymentType: String = ""
    var paymentNo: String = ""
    var AttFileName: String = ""
}
