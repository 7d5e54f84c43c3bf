package com.calneno.model

import java.util.ArrayList

/**
 * DocList must be supplied and cannot be null.
 */
class PostSalesResultModel(
	var ResultCode: Int,
	var ResultMsg: String,
	var DocList : ArrayList<SalesResult>
)
