/*
 * Holds the parts of an address as strings, from id and street number through building, block,
 * city, county, state and country.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

/**
 * Properties without SerializedName, such as AddressId or CountryCode, use their Kotlin name as
 * the Gson JSON key; the annotated ones map from capitalized keys.
 */
class AddressModel(var AddressId: String,
                   @SerializedName("Block") var block: String,
                   @SerializedName("Building") var building: String,
                   @SerializedName("City") var city: String,
                   var CountryCode: String,
                   @SerializedName("CountryName") var countryName: String,
                   var County: String,
                   var StateCode: String,
                   @SerializedName("StateName") var stateName: String,
                   @SerializedName("StreetNo") var streetNo: String)
