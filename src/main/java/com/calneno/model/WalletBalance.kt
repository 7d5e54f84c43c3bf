/*
 * Pairs a balance, stored as a string, with a company name.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class WalletBalance (@SerializedName("Balance") var balance:String,@SerializedName("CompanyName") var companyName:String)
