/*
 * One posted complaint document in a server reply, with its own result code and message. Without a
 * no-arg constructor, Gson builds it without running one, so a missing key leaves a non-null field
 * null.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class PostComplaintOutput(
	var DBID  :String ,
	@SerializedName("DocEntry") var docEntry:String ,
	@SerializedName("DocNum") var docNum :String ,
	@SerializedName("PostedData") var postedData  :String ,
	@SerializedName("ResultCode") var resultCode  :Int ,
	@SerializedName("ResultMsg") var resultMsg  :String

)
