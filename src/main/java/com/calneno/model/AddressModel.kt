package com.calneno.model

/**
 * This is a plain class, so two instances are equal only when they are the same object. Every
 * field is a non-null String.
 */
class AddressModel(var AddressId: String,
                   var Block: String,
                   var Building: String,
                   var City: String,
                   var CountryCode: String,
                   var CountryName: String,
                   var County: String,
                   var StateCode: String,
                   var StateName: String,
                   var StreetNo: String)
