/*
 * Request body for posting an order payment; ARDoc has no annotation, so that exact name is its
 * JSON key.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class PostOrderPaymentModel {

	@SerializedName("UserName") var userName: String = ""
	@SerializedName("SalesEmp") var salesEmp: String = ""
	var ARDoc: OrderPayment = OrderPayment()
}
