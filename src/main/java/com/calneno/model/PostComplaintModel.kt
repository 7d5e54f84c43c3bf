package com.calneno.model

class PostComplaintModel {
	var UserName: String = ""
	var CallID: String = ""
	/**
	 * Non-null type that starts as a fresh ComplaintModel for each instance.
	 */
	var serviceObj: ComplaintModel = ComplaintModel()
}
