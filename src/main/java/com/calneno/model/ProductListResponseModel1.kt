package com.calneno.model

import java.util.ArrayList

/**
 * Same fields as ProductListResponseModel, but the two types are not interchangeable.
 */
class ProductListResponseModel1(
	var ResultCode: Int,
	var ResultMsg: String,
	var ItemsList: ArrayList<Products>

)
