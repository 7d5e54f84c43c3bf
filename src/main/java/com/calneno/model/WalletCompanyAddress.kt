/*
 * Company contact and address fields, marked Serializable for Java serialization.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Phone, Fax, ZipCode and Web lack key overrides, so their field names are used as JSON keys.
 */
class WalletCompanyAddress
    (@SerializedName("CompanyName") var companyName:String,var Phone:String,var Fax:String, @SerializedName("Block") var block:String,
     @SerializedName("City") var city:String,var ZipCode:String,@SerializedName("State") var state:String,@SerializedName("Country") var country:String,var Web:String):Serializable
