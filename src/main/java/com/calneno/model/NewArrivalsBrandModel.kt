/*
 * Wraps an item-group response: resultCode and resultMsg report the outcome, and the ItemGroups
 * array fills a LinkedList.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.LinkedList

class NewArrivalsBrandModel(@SerializedName("ResultCode") var resultCode: Int, @SerializedName("ResultMsg") var resultMsg: String, @SerializedName("ItemGroups") var itemGroups: LinkedList<NewArrivalsBrand>)
