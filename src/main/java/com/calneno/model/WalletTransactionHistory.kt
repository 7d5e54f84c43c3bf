package com.calneno.model

import java.io.Serializable

/**
 * Data class: equality and hashCode cover every field, including mutable isSelected, so toggling
 * selection changes both.
 */
data class WalletTransactionHistory(
        var CustomerCode:String, var CustomerName: String, var DocDate:String, var DocNum:String, var DBID:String,
        var SlpCode:String, var DocEntry:String, var isSelected:Boolean?, var DocTotal:Double, var Balance:Double,
        var PayAmount:Double?, var DocPrefix:String?, var TripStatus:String?, var GLAccountCode:String?, var PaymentGateway:String?
):Serializable{

}
