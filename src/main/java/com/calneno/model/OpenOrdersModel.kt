package com.calneno.model

import java.util.ArrayList

/**
 * DocumentsList has no default and is non-null, so callers must pass a list.
 */
class OpenOrdersModel(
    var ResultCode:Int,
    var ResultMsg:String,
    var DocumentsList: ArrayList<OpenOrders> ) {
}
