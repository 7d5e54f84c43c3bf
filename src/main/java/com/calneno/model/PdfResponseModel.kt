package com.calneno.model

/**
 * No defaults, so every field must be given at construction.
 */
class PdfResponseModel(
	var ResultCode : Int,
	var ResultMsg : String,
	var AttachmentURL : String

)
