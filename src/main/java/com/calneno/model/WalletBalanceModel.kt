/*
 * Wallet response with result code, message and a Details list that may be null.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class WalletBalanceModel(@SerializedName("ResultCode") var resultCode:Int,@SerializedName("ResultMsg") var resultMsg:String,@SerializedName("Details") var details:ArrayList<WalletBalance>?)
