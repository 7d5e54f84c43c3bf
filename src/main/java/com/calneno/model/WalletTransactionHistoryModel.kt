/*
 * Gson fills this wrapper's result code, message and the DocumentsList array of history rows.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Unlike its rows, this wrapper does not implement Serializable.
 */
class WalletTransactionHistoryModel(@SerializedName("ResultCode") var resultCode:Int, @SerializedName("ResultMsg") var resultMsg:String, @SerializedName("DocumentsList") var documentsList:ArrayList<WalletTransactionHistory>) {

}
