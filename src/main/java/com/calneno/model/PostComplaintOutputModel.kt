/*
 * Reply envelope for posting complaints: an overall result code and message, plus one
 * PostComplaintOutput per document in DocList.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PostComplaintOutputModel(
	@SerializedName("ResultCode") var resultCode: Int,
	@SerializedName("ResultMsg") var resultMsg: String,
	@SerializedName("DocList") var docList : ArrayList<PostComplaintOutput>
)
