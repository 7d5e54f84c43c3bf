/*
 * Holds a payment header with customer, date, total, type, bank and reference fields, all empty by
 * default, and the covered invoices in docs.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class InvoicePayment {
    @SerializedName("CustomerCode") var customerCode: String = ""
    @SerializedName("CustomerName") var customerName: String = ""
    var DBID: String = ""
    @SerializedName("DocDate") var docDate: String = ""
    @SerializedName("TotalAmount") var totalAmount: String = ""
    @SerializedName("PaymentType") var paymentType: String = ""
    @SerializedName("PaymentNo") var paymentNo: String = ""
    @SerializedName("JournalRemarks") var journalRemarks: String = ""
    @SerializedName("BankCode") var bankCode: String = ""
    @SerializedName("ReferenceNo") var referenceNo: String = ""
    @SerializedName("DocPrefix") var docPrefix: String = ""
    /**
     * Like DBID, this property has no annotation, so its JSON key is GLAccountCode as written.
     */
    var GLAccountCode: String = ""
    /**
     * Starts as an empty list, so invoices can be added without a null check.
     */
    @SerializedName("Docs") var docs: ArrayList<Invoice> = arrayListOf()
}
