package com.calneno.model

class PostOrderPaymentModel {

	var UserName: String = ""
	var SalesEmp: String = ""
	/**
	 * Starts as a new OrderPayment for each instance.
	 */
	var ARDoc: OrderPayment = OrderPayment()
}
