/*
 * Wraps a complaint with the user name and call ID; serviceObj keeps its own name as its JSON key.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class PostComplaintModel {
	@SerializedName("UserName") var userName: String = ""
	@SerializedName("CallID") var callID: String = ""
	var serviceObj: ComplaintModel = ComplaintModel()
}
