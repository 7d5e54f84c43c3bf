package com.calneno.model

import java.io.Serializable

/**
 * One statement line; RunningBalance is stored as given, never computed here.
 */
class WalletDocumentList(var DocDate:String, var DocRef:String, var LineMemo:String, var DebitAmount:Double,
                         var CreditAmount:Double, var RunningBalance:Double, var BalanceType:String, var DocEntry:String, var Document_Type:String):
    Serializable {
}
