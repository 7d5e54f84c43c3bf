/*
 * Holds one paid invoice from a payment result. Gson fills it, and every field, the paid amount
 * included, is text that defaults to an empty string.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaymentSuccessInvoice : Serializable {
	/**
	 * This field has no annotation, so its JSON key is the exact name DBID.
	 */
	var DBID: String = ""
	@SerializedName("DocEntry") var docEntry: String = ""
	@SerializedName("DocNum") var docNum: String = ""
	@SerializedName("DocDate") var docDate: String = ""
	@SerializedName("CustomerName") var customerName: String =""
	@SerializedName("PayAmount") var payAmount: String =""
	@SerializedName("SlpCode") var slpCode: String =""
}
