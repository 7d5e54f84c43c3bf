/*
 * Request body for posting an invoice payment: the user, the sales employee, the payment document
 * under the key Paydoc, and a Flag string.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class PostInvoicePaymentModel {

	@SerializedName("UserName") var userName: String = ""
	@SerializedName("SalesEmp") var salesEmp: String = ""
	@SerializedName("Paydoc") var paydoc: InvoicePayment = InvoicePayment()
	@SerializedName("Flag") var flag: String  = ""
}
