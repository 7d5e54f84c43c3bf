/*
 * One statement line with debit, credit and running balance, parsed from JSON by Gson and
 * serialisable.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Unannotated fields such as DocRef, LineMemo and BalanceType bind to JSON keys spelled exactly as
 * named.
 */
class WalletDocumentList(@SerializedName("DocDate") var docDate:String, var DocRef:String, var LineMemo:String, var DebitAmount:Double,
                         var CreditAmount:Double, var RunningBalance:Double, var BalanceType:String, @SerializedName("DocEntry") var docEntry:String, @SerializedName("Document_Type") var document_Type:String):
    Serializable {
}
