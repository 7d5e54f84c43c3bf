package com.calneno.model

import java.util.ArrayList

class ProductListResponseModel(
	var ResultCode: Int,
	var ResultMsg: String,
	var ItemsList: ArrayList<Products>

)
