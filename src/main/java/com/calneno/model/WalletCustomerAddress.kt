/*
 * Holds one customer's postal address and phone as parsed by Gson, whose annotations map
 * capitalised JSON keys onto camelCase properties.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Phone has no annotation, so Gson binds it by its own name. The address parts are nullable, so
 * missing keys leave them null.
 */
class WalletCustomerAddress(@SerializedName("CustomerCode") var customerCode:String, @SerializedName("CustomerName") var customerName:String, @SerializedName("Building") var building:String?, @SerializedName("Block") var block:String?, @SerializedName("StreetNo") var streetNo:String?,
                               @SerializedName("Street") var street:String?, @SerializedName("City") var city:String?, @SerializedName("State") var state:String?, @SerializedName("Country") var country:String?, var Phone:String):Serializable{
}
