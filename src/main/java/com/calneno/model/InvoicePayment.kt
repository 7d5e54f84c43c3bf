package com.calneno.model

import java.util.ArrayList

class InvoicePayment {
    var CustomerCode: String = ""
    var CustomerName: String = ""
    var DBID: String = ""
    var DocDate: String = ""
    var TotalAmount: String = ""
    var PaymentType: String = ""
    var PaymentNo: String = ""
    var JournalRemarks: String = ""
    var BankCode: String = ""
    var ReferenceNo: String = ""
    var DocPrefix: String = ""
    var GLAccountCode: String = ""
    /**
     * Starts as an empty mutable list, so invoices can be added without a null check.
     */
    var Docs: ArrayList<Invoice> = arrayListOf()
}
