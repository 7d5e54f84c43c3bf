package com.calneno.model

import java.io.Serializable

/**
 * Serializable works because String and Double fields serialize directly. Fields are var, so
 * changing one changes equals and hashCode.
 */
data class LineLevel(
        var AltUOM: String?,
        var ChnLength: String,
        var Chnheight: String,
        var DBID: String,
        var PriceDisplay: String,
        var DocEntry: String,
        var ItemCode: String?,
        var ItemGroup: String?,
        var ItemName: String?,
        var LineNum: String?,
        var OpenQuantity: String?,
        var Price: Double,
        var Quantity: Double,
        var SlpCode: String?,
        var TaxCode: String?,
        var TaxRate: Double,
        var TaxValue: Double,
        var UOM: String?,
        var ImageUrl: String?): Serializable
