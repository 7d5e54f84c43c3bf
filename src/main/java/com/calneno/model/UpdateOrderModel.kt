package com.calneno.model

/**
 * Order starts as a fresh UpdateOrder, so it is never null.
 */
class UpdateOrderModel {
    var UserName = ""
    var SalesEmp = ""
    var Order: UpdateOrder = UpdateOrder()
}
