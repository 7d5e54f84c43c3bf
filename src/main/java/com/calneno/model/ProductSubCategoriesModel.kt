package com.calneno.model

import java.util.ArrayList

/**
 * LU_SubCategory is non-null, unlike Details in WalletBalanceModel.
 */
class ProductSubCategoriesModel(var ResultCode:Int,var ResultMsg:String,var LU_SubCategory:ArrayList<SubCategoriesModel>)
