/*
 * Holds one line of a document parsed from JSON by Gson. Annotated properties read the quoted key,
 * and the others read a key spelled exactly like the property name, such as DBID or TaxCode.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Amounts and rates arrive as Double, while openQuantity, chnLength and chnheight stay strings.
 * Serializable lets an instance be written with Java object serialization.
 */
data class LineLevel(
        var AltUOM: String?,
        @SerializedName("ChnLength") var chnLength: String,
        @SerializedName("Chnheight") var chnheight: String,
        var DBID: String,
        var PriceDisplay: String,
        @SerializedName("DocEntry") var docEntry: String,
        @SerializedName("ItemCode") var itemCode: String?,
        var ItemGroup: String?,
        @SerializedName("ItemName") var itemName: String?,
        var LineNum: String?,
        @SerializedName("OpenQuantity") var openQuantity: String?,
        @SerializedName("Price") var price: Double,
        @SerializedName("Quantity") var quantity: Double,
        @SerializedName("SlpCode") var slpCode: String?,
        var TaxCode: String?,
        @SerializedName("TaxRate") var taxRate: Double,
        @SerializedName("TaxValue") var taxValue: Double,
        var UOM: String?,
        @SerializedName("ImageUrl") var imageUrl: String?): Serializable
