package com.calneno.model

import java.util.ArrayList

/**
 * Unlike the other wallet models, this class does not implement Serializable.
 */
class WalletTransactionHistoryModel(var ResultCode:Int, var ResultMsg:String, var DocumentsList:ArrayList<WalletTransactionHistory>) {

}
