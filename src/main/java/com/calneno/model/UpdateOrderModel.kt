/*
 * Top-level update body holding user name, sales employee and one UpdateOrder, which starts as a
 * fresh empty order.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class UpdateOrderModel {
    @SerializedName("UserName") var userName = ""
    @SerializedName("SalesEmp") var salesEmp = ""
    @SerializedName("Order") var order: UpdateOrder = UpdateOrder()
}
