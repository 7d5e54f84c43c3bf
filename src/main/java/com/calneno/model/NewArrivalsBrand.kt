/*
 * Holds one item group from JSON. Unannotated properties read keys spelled exactly like their
 * names.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class NewArrivalsBrand(var Category: String, var DBID: String, @SerializedName("GroupCode") var groupCode: String, var GroupName: String, @SerializedName("ImageUrl") var imageUrl: String, var NewArrival: String)
