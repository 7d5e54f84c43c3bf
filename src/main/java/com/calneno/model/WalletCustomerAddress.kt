package com.calneno.model

import java.io.Serializable

/**
 * Only CustomerCode, CustomerName and Phone are non-null; address parts may be absent.
 */
class WalletCustomerAddress(var CustomerCode:String, var CustomerName:String, var Building:String?, var Block:String?, var StreetNo:String?,
                               var Street:String?, var City:String?, var State:String?, var Country:String?, var Phone:String):Serializable{
}
