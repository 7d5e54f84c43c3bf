/*
 * Has the same fields and JSON keys as ProductListResponseModel but is a separate type, so either
 * one can parse the same ItemsList reply.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ProductListResponseModel1(
	@SerializedName("ResultCode") var resultCode: Int,
	@SerializedName("ResultMsg") var resultMsg: String,
	@SerializedName("ItemsList") var itemsList: ArrayList<Products>

)
