package com.calneno.model

class PostComplaintOutput(
	var DBID  :String ,
	var DocEntry:String ,
	var DocNum :String ,
	var PostedData  :String ,
	var ResultCode  :Int ,
	var ResultMsg  :String

)
