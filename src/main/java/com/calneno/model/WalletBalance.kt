package com.calneno.model

/**
 * Balance is held as a String and must be parsed before arithmetic.
 */
class WalletBalance (var Balance:String,var CompanyName:String)
