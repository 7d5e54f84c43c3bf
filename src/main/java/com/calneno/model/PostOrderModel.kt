package com.calneno.model

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover all six fields.
 */
data class PostOrderModel(
	var DBID  :String ,
	var DocEntry:String? ,
	var DocNum :String? ,
	var PostedData  :String ,
	var ResultCode  :Int ,
	var ResultMsg  :String
):Serializable
