package com.calneno.model

import java.util.ArrayList

/**
 * Details is nullable, unlike LU_SubCategory, so check it before iterating.
 */
class WalletBalanceModel(var ResultCode:Int,var ResultMsg:String,var Details:ArrayList<WalletBalance>?)
