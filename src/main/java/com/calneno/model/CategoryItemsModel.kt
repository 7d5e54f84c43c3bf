/*
 * Wraps a list of CategoryItems read from the ItemGroups key, with an integer result code and a
 * message.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CategoryItemsModel(@SerializedName("ResultCode") var resultCode : Int,@SerializedName("ResultMsg") var resultMsg : String,@SerializedName("ItemGroups") var itemGroups : ArrayList<CategoryItems>)
