package com.calneno.model

class ProductModel {
	var DocEntry: String = ""
	var DBID: String = ""
	var SlpCode: String = ""
	var ItemCode: String = ""
	var ItemName: String = ""
	var ItemGroup: String = ""
	/**
	 * Price and Quantity are Doubles that default to 0.0; all other fields default to empty
	 * strings.
	 */
	var Price: Double = 0.0
	var Quantity: Double = 0.0
	var Chnheight: String = ""
	var ChnLength : String = ""
}
