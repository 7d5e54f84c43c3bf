package com.calneno.model

import java.util.ArrayList

class PostOrderPaymentOutputModel(
	var ResultCode: Int,
	var ResultMsg: String,
	var DocList: ArrayList<PostOrderModel>

)
