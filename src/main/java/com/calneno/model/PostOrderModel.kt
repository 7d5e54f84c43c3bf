/*
 * One posted order document from a server reply. DocEntry and DocNum may be null, so callers must
 * check them before use; as a data class, equality and copy() cover all six fields.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PostOrderModel(
	var DBID  :String ,
	@SerializedName("DocEntry") var docEntry:String? ,
	@SerializedName("DocNum") var docNum :String? ,
	@SerializedName("PostedData") var postedData  :String ,
	@SerializedName("ResultCode") var resultCode  :Int ,
	@SerializedName("ResultMsg") var resultMsg  :String
):Serializable
