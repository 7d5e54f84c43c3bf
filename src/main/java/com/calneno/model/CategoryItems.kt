/*
 * Describes one item group by category, DBID, group code, group name, image URL and a NewArrival
 * string.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class CategoryItems(var Category : String, var DBID : String, @SerializedName("GroupCode") var groupCode : String, var GroupName : String, @SerializedName("ImageUrl") var imageUrl : String, var NewArrival : String)
