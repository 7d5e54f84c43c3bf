/*
 * Reply listing products: a result code and message, plus the Products entries read from
 * ItemsList.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ProductListResponseModel(
	@SerializedName("ResultCode") var resultCode: Int,
	@SerializedName("ResultMsg") var resultMsg: String,
	@SerializedName("ItemsList") var itemsList: ArrayList<Products>

)
