package com.calneno.model

import java.io.Serializable

/**
 * Serializable, and all nine fields are Strings.
 */
class WalletCompanyAddress
    (var CompanyName:String,var Phone:String,var Fax:String, var Block:String,
     var City:String,var ZipCode:String,var State:String,var Country:String,var Web:String):Serializable
