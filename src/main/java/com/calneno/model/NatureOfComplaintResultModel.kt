/*
 * Wraps a complaint-category response: resultCode and resultMsg give the outcome, and the SItems
 * array fills sItems.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class NatureOfComplaintResultModel(@SerializedName("ResultCode") var resultCode: Int, @SerializedName("ResultMsg") var resultMsg: String, @SerializedName("SItems") var sItems: ArrayList<NatureOfComplaint>)
