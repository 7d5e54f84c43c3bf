/*
 * Top-level statement response holding a result code and message, optional title, date range and
 * print text, and lists of company and customer addresses, opening balances and document lines.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Addresses and opening balances are typed as lists, so Gson expects JSON arrays for them, even
 * when there is a single entry.
 */
class WalletStatementModel(@SerializedName("ResultCode") var resultCode:Int, @SerializedName("ResultMsg") var resultMsg:String, var Title:String?, var FromDate:String?,
                           var ToDate:String?, var Printed:String?, var CompanyAddress:ArrayList<WalletCompanyAddress>,
                           var CustomerAddress:ArrayList<WalletCustomerAddress>, @SerializedName("OpeningBalance") var openingBalance:ArrayList<WalletStatementBalance>,
                           var DocumentList:ArrayList<WalletDocumentList>):Serializable {


}
