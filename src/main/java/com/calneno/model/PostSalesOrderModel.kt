/*
 * Request body for posting a sales order: the user name, the sales employee and the order under
 * the key Order.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class PostSalesOrderModel {

	@SerializedName("UserName") var userName: String = ""
	@SerializedName("SalesEmp") var salesEmp: String = ""
	@SerializedName("Order") var order: OrderModel = OrderModel()
}
