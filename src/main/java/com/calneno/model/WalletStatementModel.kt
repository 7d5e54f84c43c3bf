package com.calneno.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization succeeds only if every element in these lists is Serializable; Title, dates
 * and Printed may be null.
 */
class WalletStatementModel(var ResultCode:Int, var ResultMsg:String, var Title:String?, var FromDate:String?,
                           var ToDate:String?, var Printed:String?, var CompanyAddress:ArrayList<WalletCompanyAddress>,
                           var CustomerAddress:ArrayList<WalletCustomerAddress>, var OpeningBalance:ArrayList<WalletStatementBalance>,
                           var DocumentList:ArrayList<WalletDocumentList>):Serializable {


}
