package com.calneno.model

/**
 * ResultCode and ResultMsg are non-null here, unlike the nullable ones in ClosedOrders.
 */
data class ClosedOrdersModel (var ResultCode:Int,var ResultMsg:String,var DocumentsList:ArrayList<ClosedOrders>)
