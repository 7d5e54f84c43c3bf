package com.calneno.model

class PostSalesOrderModel {

	var UserName: String = ""
	var SalesEmp: String = ""
	/**
	 * Starts as a new OrderModel, so Order is never null.
	 */
	var Order: OrderModel = OrderModel()
}
