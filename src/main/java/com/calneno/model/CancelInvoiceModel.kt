package com.calneno.model

class CancelInvoiceModel {

    var UserName: String = ""
    var SalesEmp: String = ""
    /**
     * Each instance starts with its own empty order, so Order is never null.
     */
    var Order = CancelInvoiceOrder()

}
