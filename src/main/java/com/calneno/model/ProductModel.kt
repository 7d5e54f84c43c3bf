/*
 * One product line mapped by Gson; price and quantity are numbers starting at zero, and every
 * other field is text starting empty.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class ProductModel {
	@SerializedName("DocEntry") var docEntry: String = ""
	/**
	 * DBID and ItemGroup have no annotation, so their JSON keys are these exact names.
	 */
	var DBID: String = ""
	@SerializedName("SlpCode") var slpCode: String = ""
	@SerializedName("ItemCode") var itemCode: String = ""
	@SerializedName("ItemName") var itemName: String = ""
	var ItemGroup: String = ""
	@SerializedName("Price") var price: Double = 0.0
	@SerializedName("Quantity") var quantity: Double = 0.0
	/**
	 * The keys differ in case (Chnheight, ChnLength), and JSON must match each exactly.
	 */
	@SerializedName("Chnheight") var chnheight: String = ""
	@SerializedName("ChnLength") var chnLength : String = ""
}
