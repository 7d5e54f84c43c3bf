/*
 * Describes one banner by name and URL, with nullable brand, category, DBID, item name and link
 * fields.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class BannerModel(val BannerName: String,val BannerURL: String,@SerializedName("BrandId") val brandId: String?,@SerializedName("CategoryId") val categoryId : String?,val DBID: String?,@SerializedName("ItemName") val itemName: String?,val Link: String?)
