/*
 * Reply envelope for sales order posts: a result code and message, with one SalesResult per
 * document in DocList.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PostSalesResultModel(
	@SerializedName("ResultCode") var resultCode: Int,
	@SerializedName("ResultMsg") var resultMsg: String,
	@SerializedName("DocList") var docList : ArrayList<SalesResult>
)
