/*
 * Reply listing product categories: a result code and message, plus the CategoriesModel entries
 * read from CatList.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ProductCategoriesModel(
	@SerializedName("ResultCode") var resultCode: Int,
	@SerializedName("ResultMsg") var resultMsg: String,
	@SerializedName("CatList") var catList: ArrayList<CategoriesModel>
)
