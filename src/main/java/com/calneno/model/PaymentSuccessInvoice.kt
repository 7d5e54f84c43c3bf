package com.calneno.model

import java.io.Serializable

/**
 * Serializable because PaymentSuccessModel holds a list of these and serializing it serializes
 * each invoice.
 */
class PaymentSuccessInvoice : Serializable {
	var DBID: String = ""
	var DocEntry: String = ""
	var DocNum: String = ""
	var DocDate: String = ""
	/**
	 * PayAmount is a String here, while PaymentSuccessModel keeps amount as a Double.
	 */
	var CustomerName: String =""
	var PayAmount: String =""
	var SlpCode: String =""
}
