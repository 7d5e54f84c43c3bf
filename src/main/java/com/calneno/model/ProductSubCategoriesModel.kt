/*
 * Gson maps a response's result code, message and LU_SubCategory list of SubCategoriesModel
 * entries onto this class.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ProductSubCategoriesModel(@SerializedName("ResultCode") var resultCode:Int,@SerializedName("ResultMsg") var resultMsg:String,@SerializedName("LU_SubCategory") var lU_SubCategory:ArrayList<SubCategoriesModel>)
