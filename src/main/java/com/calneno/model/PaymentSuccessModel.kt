/*
 * Bundles a payment's DBID, document number and total with its paid invoices; serializing it also
 * serializes each invoice.
 */
package com.calneno.model

import java.io.Serializable
import java.util.ArrayList

class PaymentSuccessModel : Serializable {

	var dbid: String = ""
	var docNum: String = ""
	var amount: Double = 0.0
	 var invoices : ArrayList<PaymentSuccessInvoice> = ArrayList()
}
