package com.calneno.model

/**
 * Both fields start empty until assigned, so an unset order sends empty strings.
 */
class CancelInvoiceOrder {
    var DocEntry: String = ""
    var TripStatus: String = ""
}
