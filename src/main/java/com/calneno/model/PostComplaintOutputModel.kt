package com.calneno.model

import java.util.ArrayList

class PostComplaintOutputModel(
	var ResultCode: Int,
	var ResultMsg: String,
	var DocList : ArrayList<PostComplaintOutput>
)
