/*
 * Groups a user name and sales employee with a nested CancelInvoiceOrder, all starting empty.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class CancelInvoiceModel {

    @SerializedName("UserName") var userName: String = ""
    @SerializedName("SalesEmp") var salesEmp: String = ""
    var Order = CancelInvoiceOrder()

}
