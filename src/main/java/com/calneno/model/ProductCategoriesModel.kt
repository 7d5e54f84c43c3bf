package com.calneno.model

import java.util.ArrayList

class ProductCategoriesModel(
	var ResultCode: Int,
	var ResultMsg: String,
	var CatList: ArrayList<CategoriesModel>
)
