package com.calneno.model

class PostInvoicePaymentModel {

	var UserName: String = ""
	var SalesEmp: String = ""
	/**
	 * Starts as a new InvoicePayment for each instance, so it is never null.
	 */
	var Paydoc: InvoicePayment = InvoicePayment()
	var Flag: String  = ""
}
