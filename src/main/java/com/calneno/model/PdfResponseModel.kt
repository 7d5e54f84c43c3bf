/*
 * Gson-mapped reply to a PDF request: a result code, its message and the attachment URL.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class PdfResponseModel(
	@SerializedName("ResultCode") var resultCode : Int,
	@SerializedName("ResultMsg") var resultMsg : String,
	@SerializedName("AttachmentURL") var attachmentURL : String

)
